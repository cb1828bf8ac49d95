/*
 * Holds the selected stage as an ItemData built from GameDataStore. loadStage takes a stored unit
 * as is, while loadRandomStage and loadFixedStage wrap an int array from the store in a new
 * ItemData, set flag 100 and value 10, then call populateItems, which rolls values 11, 12 and 101
 * when they are unset.
 */
package jp.melnozo.amber_project_1.title;

import com.common.util.GlContext;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.StatTable;

public final class StageGenerator {
	/** 選択中のステージ */
	private ItemData stage;

	private void populateItems(final int depth) {
		if (stage == null) {
			return;
		}
		final int rank = stage.getValue(10);
		// 未設定(-1)ならランクに応じて決定
		int range = stage.getValue(11);
		// A value 11 of −1 is rolled from value 10, e.g. rank 4 gives 3 to 5; the result is
		// written back even when it was already set.
		if (range == -1) {
			switch (rank) {
			case 1:
				range = GlContext.randomInt(0, 1);
				break;
			case 2:
				range = GlContext.randomInt(1, 2);
				break;
			case 3:
				range = GlContext.randomInt(2, 3);
				break;
			case 4:
				range = GlContext.randomInt(3, 5);
				break;
			default:
				range = 0;
				break;
			}
		}
		stage.setValue(11, range);
		// 追加ステータス
		if (this.stage.getValue(12) < 0) {
			int count;
			switch (stage.getValue(10)) {
			case 0:
				count = GlContext.randomInt(1, 3);
				break;
			case 2:
				count = GlContext.randomInt(1, 2);
				break;
			case 3:
				count = GlContext.randomInt(2, 3);
				break;
			case 4:
			case 5:
				count = GlContext.randomInt(3, 5);
				break;
			default:
				count = 0;
				break;
			}
			if (count > 0) {
				final StatTable table = new StatTable();
				int added = 0;
				// Each pass draws a random key and redraws it if the table already holds it;
				// stored values are never 0, so a nonzero entry marks a taken key.
				while (added < count) {
					// 未登録の種類を無作為に選ぶ
					final int type = StatTable.getKeyAt(GlContext.randomInt(0, StatTable.STAT_COUNT - 1));
					if (table.get(type) != 0) {
						continue;
					}
					// 値20に応じて使えない種類は選び直す
					switch (stage.getValue(20)) {
					case 0:
						switch (type) {
						case 200:
						case 201:
							if (stage.getValue(10) == 0) {
								continue;
							}
							break;
						case 500:
						case 501:
						case 502:
						case 503:
						case 504:
						case 505:
						case 506:
						case 507:
						case 508:
							continue;
						default:
							break;
						}
						break;
					case 1:
					case 2:
						switch (type) {
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
							continue;
						default:
							break;
						}
						break;
					default:
						break;
					}
					final int itemRank = stage.getValue(10);
					// 乱数の上限
					int limit = depth * 100;
					switch (itemRank) {
					case 0:
					case 3:
						limit += 100;
						break;
					case 4:
					case 5:
						limit += 200;
						break;
					default:
						break;
					}
					if (limit <= 0) {
						limit = 1;
					}
					final int roll = GlContext.randomInt(1, limit);
					int value;
					// Each key group divides the roll and clamps it between 1 and a cap; with
					// limit 500, key 100 gives up to 10, key 202 up to 5, and unlisted keys up to
					// 25.
					switch (type) {
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 206:
					case 207:
						value = roll / 50;
						if (value <= 0) {
							value = 1;
						}
						if (value >= 30) {
							value = 30;
						}
						break;
					case 200:
					case 203:
						value = roll / 300;
						if (value <= 0) {
							value = 1;
						}
						if (value >= 5) {
							value = 5;
						}
						break;
					case 201:
					case 204:
						value = roll / 300;
						if (value <= 0) {
							value = 1;
						}
						if (value >= 5) {
							value = 5;
						}
						break;
					case 202:
					case 205:
					case 208:
					case 209:
						value = roll / 100;
						if (value <= 0) {
							value = 1;
						}
						if (value >= 15) {
							value = 15;
						}
						break;
					default:
						value = roll / 20;
						if (value <= 0) {
							value = 1;
						}
						if (value >= 75) {
							value = 75;
						}
						break;
					}
					// ランクに応じて値を負にする
					switch (itemRank) {
					case 0:
						value = -value;
						break;
					case 5:
						break;
					default:
						switch (type) {
						case 200:
						case 201:
						case 203:
						case 204:
							break;
						default:
							if (GlContext.randomInt(1, 100) <= 10) {
								value = -value;
							}
							break;
						}
						break;
					}
					table.set(type, value);
					++added;
				}
				stage.setExtraStats(table.toArray());
			}
		}
		// 1000なら3～8に置き換える
		if (stage.getValue(101) == 1000) {
			stage.setValue(101, GlContext.randomInt(3, 8));
		}
	}

	public final ItemData getStage() {
		return stage;
	}

	public final void loadStage(final GameDataStore dataStore, final int rowId) {
		stage = dataStore.loadUnitAt(rowId);
	}

	public final void loadRandomStage(final GameDataStore dataStore, final int dictionary, final int rank,
			final boolean newGame, final boolean gameStarted) {
		// 既存のステージを削除
		if (stage != null) {
			stage = null;
		}
		// The chance picks pickRandomItem's first argument: up to 250 gives 5, up to 1200 gives 6,
		// 2000 gives 3, 2800 gives 4, 3800 gives 2, 6400 gives 1, and higher rolls give 0.
		final int chance = GlContext.randomInt(1, 10000);
		int probability;
		if (chance <= 250) {
			probability = 5;
		} else if (chance <= 1200) {
			probability = 6;
		} else if (chance <= 2000) {
			probability = 3;
		} else if (chance <= 2800) {
			probability = 4;
		} else if (chance <= 3800) {
			probability = 2;
		} else if (chance <= 6400) {
			probability = 1;
		} else {
			probability = 0;
		}
		final int[] result = dataStore.pickRandomItem(probability, dictionary);
		stage = new ItemData(0, result, null);
		stage.setFlag(100, true);
		// A negative value 10 is rolled: up to 100 gives 4, up to 900 gives 3, up to 3500 gives 2,
		// and higher gives 1; newGame adds one on a 1-in-20 roll, and the cap turns 4 + 1 back
		// into 4.
		if (stage.getValue(10) < 0) {
			final int value = GlContext.randomInt(1, 10000);
			if (value <= 100) {
				probability = 4;
			} else if (value <= 900) {
				probability = 3;
			} else if (value <= 3500) {
				probability = 2;
			} else {
				probability = 1;
			}
			if (newGame) {
				final int luck = GlContext.randomInt(1, 10000);
				if (luck <= 500) {
					++probability;
				}
			}
			probability = probability <= 4 ? probability : 4;
			stage.setValue(10, probability);
		}
		// rank becomes populateItems' depth, so it scales the stat roll ceiling.
		populateItems(rank);
	}

	public final void loadFixedStage(final GameDataStore dataStore, final int rowId, final int rank, final int depth,
			final boolean gameStarted) {
		// 既存のステージを削除
		if (stage != null) {
			stage = null;
		}
		final int[] result = dataStore.loadItemData(rowId);
		stage = new ItemData(0, result, null);
		stage.setFlag(100, true);
		stage.setValue(10, rank);
		populateItems(depth);
	}

	public final void clear() {
		stage = null;
	}
}
