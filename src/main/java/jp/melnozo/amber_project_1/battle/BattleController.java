/*
 * Runs a turn-based battle between two actor lists: `enemies` holds `GameSession` actors and
 * `allies` holds `EnemyUnit` actors, and `setupBattle` stores both and merges them into
 * `allUnits`. Each round, `updateAllUnits` picks skills and targets for ready `allies` and sorts
 * `allUnits`. `advanceActor` then yields each actor that has flag 10 and lacks flag 11, and the
 * caller runs the status checks, retargeting, `buildSkillTargets` with repeated `nextTarget`, and
 * the `BattleActionProcessor` calls. `GameSession` commands are entered through `selectNextEnemy`,
 * the slot and card setters and `finishTurn`. `prepareNextRound` clears per-round flags and
 * advances the effect `Limiter` objects.
 */
package jp.melnozo.amber_project_1.battle;

import java.util.ArrayList;
import jp.melnozo.amber_project_1.SceneManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.Limiter;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.BgmPlayer;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * 戦闘の進行をまとめて管理するコントローラ.
 *
 */
public class BattleController
{

	// ------------------------------------------------------------------
	// メンバ変数
	// ------------------------------------------------------------------
	/** 戦闘における敵側Actorのリスト. */
	private List enemies;
	/** 戦闘における味方側Actorのリスト. */
	private List allies;
	/** ターゲットカーソル / Target cursor. */
	private TargetCursor effects;
	/** ターゲットパネル / Target panel. */
	private TargetPanel renderer;
	/** ターゲット. */
	private Actor target;
	/** 選択中のキャラクタ. */
	private Actor selected;
	/** 戦闘における全Actorのリスト. */
	private List allUnits = new ArrayList();
	/** 決着時アニメーションが終了したかどうかフラグ. */
	private boolean finished;
	/** 戦闘ターン判定値. */
	private int turn;
	/** 行動中のActor. */
	private Actor activeUnit;
	/** 入力を受け付けるかどうか. */
	private boolean inputEnabled;
	/** ログ文字列の作業バッファ. */
	private StringBuffer logBuffer = new StringBuffer();


	// ------------------------------------------------------------------
	// メンバ関数
	// ------------------------------------------------------------------
	/**
	 * デフォルト選択キャラクタを指定します.
	 *
	 */
	private void pickDefaultSelection()
	{
		// findUnitByState with a condition other than 1 or 2 returns the first state-0 member of
		// allies, or null when there is none, so selected can become null; drawSelected checks for
		// that.
		this.selected = this.findUnitByState( -1 );
	}

	/**
	 * Builds the candidate list from skill value 100, which picks the rule group, and value 101,
	 * which picks the state filter. It returns a new list that is empty when the kind is not
	 * listed below or nothing matches. Callers that read element 0 therefore need at least one
	 * match.
	 */
	private List collectTargets( Actor source, SkillData skill )
	{
		List list = new ArrayList();

		// For kinds 0 to 8, 105 and 106, side values 1, 3, 4 and 5 keep state 0, side 2 keeps
		// state 1, and any other side value keeps both states.
		int kind = skill.getValue( 100 );
		int side = skill.getValue( 101 );

		switch ( kind )
		{

			case 0:
			case 1:
			case 2:
			case 3:
			{
				// 生き残っているキャラクタ.
				switch ( side )
				{
					case 1:
					case 3:
					case 4:
					case 5:

						// In kinds 0 to 3, a GameSession source draws from allies and any other
						// source draws from enemies.
						if ( source instanceof GameSession )
						{

							// The cast is unchecked, so an element of allies that is not an
							// EnemyUnit fails with ClassCastException during iteration rather than
							// at the cast.
							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 0 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 0 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					// Side 2 keeps only members in state 1.
					case 2:
					{
						// 気絶しているキャラクタ.
						if ( source instanceof GameSession )
						{

							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 1 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 1 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					}
					// Any side value outside 1 to 5, including 0, lands here and takes members in
					// state 0 or state 1.
					default:
					{
						// 生き残っているキャラクタすべて、または、気絶しているキャラクタ.
						if ( source instanceof GameSession )
						{

							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 0 ) || enemy.isState( 1 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 0 ) || session.isState( 1 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					}
				}
				break;
			}

			// This group tests for an EnemyUnit source: an EnemyUnit draws from allies and any
			// other source draws from enemies. Kinds 0 to 3 instead send a GameSession source to
			// allies, so the two groups pick opposite lists for the same source type.
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 105:
			case 106:
			{
				// 生き残っているクリーチャー.
				switch ( side )
				{
					case 1:
					case 3:
					case 4:
					case 5:
						// A GameSession source fails this test and takes the enemies branch.
						if ( source instanceof EnemyUnit )
						{

							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 0 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 0 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					case 2:
					{
						// 気絶しているクリーチャー.
						if ( source instanceof EnemyUnit )
						{

							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 1 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 1 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					}
					default:
					{
						// 生き残っているクリーチャーすべて、または、気絶しているクリーチャー.
						if ( source instanceof EnemyUnit )
						{

							for ( EnemyUnit enemy : (List<EnemyUnit>) this.allies )
							{

								if ( enemy.isState( 0 ) || enemy.isState( 1 ) )
								{
									list.add( enemy );
								}
							}
						}
						else
						{

							for ( GameSession session : (List<GameSession>) this.enemies )
							{

								if ( session.isState( 0 ) || session.isState( 1 ) )
								{
									list.add( session );
								}
							}
						}
						break;
					}
				}
				break;
			}

			// Kind 9 ignores the side value and the state, and returns only the source itself.
			case 9:
			{
				// 指定されたキャラクタのみ.
				list.add( source );
				break;
			}

		}

		return list;

	}

	/**
	 * Picks one skill and one target for unit. Each skill whose condition holds joins candidates,
	 * a weighted draw on delay picks among them, and createOverlay or NO_ACTION_SKILL is the
	 * fallback. The result is stored with setOverlay, a target is taken from collectTargets, and
	 * the unit gets setParent and flag 10, which advanceActor looks for.
	 */
	private void chooseAndApplySkill( EnemyUnit unit )
	{
		List list = unit.getSkills();

		SkillData overlay = null;

		// candidates is a shared field reused by every call, so clearing it first keeps a previous
		// actor's skills out of this draw.
		this.candidates.clear();

		// While effect 5 is present, only skills with condition 8 and parameter 5 can join the
		// pool, and each still needs its own chance roll.
		if ( !unit.hasEffect( 5 ) )
		{

			for ( SkillData skill : (List<SkillData>) list )
			{
				// getHitRate holds the condition type, getCritRate its parameter and getRange the
				// chance in percent. For example, with a roll from 1 to 100 and a range of 30, the
				// skill joins when the roll is 30 or lower. The 10000 and 20000 series join
				// without any roll.
				switch ( skill.getHitRate() )
				{

					case 1:
					{
						// 確率.
						if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
						{
							this.candidates.add( skill );
						}
						break;
					}
					// Condition 2 matches only the exact turn number held in critRate.
					case 2:
					{
						// 現在のターン数.
						if ( this.turn == skill.getCritRate() )
						{
							// ターンが合致した場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					// Field turn starts at 0 and is raised only by advanceTurn, so turns 1, 3, 5
					// and so on pass this test.
					case 3:
					{
						// ターンが奇数.
						if ( this.turn % 2 == 1 )
						{
							// ターンが合致した場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					// critRate is the divisor and must not be 0, or the modulo throws
					// ArithmeticException. For example, with critRate 3, turns 0, 3, 6 and 9 pass.
					case 4:
					{
						// ○の倍数ターン.
						if ( this.turn % skill.getCritRate() == 0 )
						{
							// ターンが合致した場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					// Both HP thresholds are inclusive: with critRate 50, an HP percent of exactly
					// 50 passes condition 5 and condition 6.
					case 5:
					{
						// HP割合が高い.
						if ( unit.getHpPercent() >= skill.getCritRate() )
						{
							// 閾値を越えていた場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					case 6:
					{
						// HP割合が低い.
						if ( unit.getHpPercent() <= skill.getCritRate() )
						{
							// 閾値を下回っていた場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					case 7:
					{
						// 形態.
						if ( unit.getFrame() == skill.getCritRate() )
						{
							// 形態が合致した場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					case 8:
					{
						// 状態異常.
						if ( unit.hasEffect( skill.getCritRate() ) )
						{
							// 状態異常に該当する場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					case 9:
					{
						// 値1000.
						if ( unit.getValue( 1000 ) == skill.getCritRate() )
						{
							// 値が合致した場合、発動率で抽選します.
							if ( GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
							}
						}
						break;
					}
					// The chance is rolled once for each qualifying ally, and the loop stops at
					// the first success, so the skill joins at most once. For example, with two
					// allies at or below the threshold and a range of 50, the overall chance is 1
					// - 0.5 * 0.5 = 75%.
					case 106:
					{
						// 生存している味方に一定割合以下のHPのキャラクタがいる.
						int standard = skill.getCritRate();
						for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
						{
							// 生存している味方で、一定割合以下のHPのキャラクタごとに発動率で抽選します.
							if ( ally.isState( 0 ) && ally.getHpPercent() <= standard
									&& GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
								break;
							}
						}
						break;
					}
					// Same as condition 106, except that unit itself is excluded by an identity
					// comparison.
					case 206:
					{
						// 自分以外の生存している味方に一定割合以下のHPのキャラクタがいる.
						int standard = skill.getCritRate();
						for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
						{
							// 自分以外で、生存している味方で、一定割合以下のHPのキャラクタごとに発動率で抽選します.
							if ( ally != unit && ally.isState( 0 ) && ally.getHpPercent() <= standard
									&& GlContext.randomInt( 1, 100 ) <= skill.getRange() )
							{
								this.candidates.add( skill );
								break;
							}
						}
						break;
					}
					// The 10000 and 20000 conditions add the skill with no chance roll once their
					// state test holds.
					case 10000:
					{
						// HP割合が30%以下で、状態10002が付与されている.
						if ( unit.getHpPercent() <= 30 && unit.hasEffect( 10002 ) )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 10001:
					{
						// HP割合が30%以下で、形態0.
						if ( unit.getHpPercent() <= 30 && unit.getFrame() == 0 )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 10002:
					{
						// 自分に状態800が付与されている.
						if ( unit.hasEffect( 800 ) )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 20000:
					{
						// 形態0でHP割合が50%以下のとき.
						if ( unit.getFrame() == 0 && unit.getHpPercent() <= 50 )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 20001:
					{
						// 形態1でカウンタが0のとき.
						if ( unit.getFrame() == 1 && unit.getTurnCounter() == 0 )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 20002:
					{
						// 形態1でカウンタが1のとき.
						if ( unit.getFrame() == 1 && unit.getTurnCounter() == 1 )
						{
							this.candidates.add( skill );
						}
						break;
					}
					case 20003:
					{
						// 形態1でカウンタが2のとき.
						if ( unit.getFrame() == 1 && unit.getTurnCounter() == 2 )
						{
							this.candidates.add( skill );
						}
						break;
					}

				}
			}

		}
		else
		{

			for ( SkillData skill : (List<SkillData>) list )
			{

				// 状態5のときは条件8・値5のスキルだけを発動率で抽選します.
				if ( skill.getHitRate() == 8 && skill.getCritRate() == 5
						&& GlContext.randomInt( 1, 100 ) <= skill.getRange() )
				{
					this.candidates.add( skill );
				}
			}
		}

		// Weighted draw: each candidate's chance is its delay divided by the total. For example,
		// with delays 2, 3 and 5 the total is 10. A roll of 4 passes the running sums 2 and then
		// 5, so the second skill is chosen.
		if ( this.candidates.size() > 0 )
		{
			int delay = 0;
			for ( SkillData skill : (List<SkillData>) this.candidates )
			{
				// ディレイ値の合計値を求めます.
				delay += skill.getDelay();
			}
			// ディレイ値の合計値の範囲で抽選します.
			int roll = GlContext.randomInt( 1, delay );
			int value = 0;
			for ( SkillData skill : (List<SkillData>) this.candidates )
			{

				value += skill.getDelay();

				if ( roll <= value )
				{
					// 抽選に当選したスキルを採用します.
					overlay = skill;
					break;
				}

			}
		}

		// 抽選結果に応じてスキルを付与します.
		if ( overlay == null )
		{
			// When no candidate was drawn, the unit's own default from createOverlay is used, and
			// NO_ACTION_SKILL replaces a null default.
			overlay = unit.createOverlay();
			if ( overlay == null )
			{
				overlay = SceneManager.NO_ACTION_SKILL;
			}
		}

		// The chosen skill is stored on the unit before targeting. collectTargets then reads its
		// values 100 and 101.
		unit.setOverlay( (com.google.android.gms.ads.internal.overlay.m) overlay );

		// ターゲットを選択します.
		List temp = collectTargets( unit, overlay );
		// This local list shadows the targets field, which this method leaves untouched.
		List targets = new ArrayList();
		// 発動率を計算します.
		if ( GlContext.randomInt( 1, 100 ) <= overlay.getDuration() )
		{
			// 発動率で影響を受けるキャラクタが変化します.
			switch ( overlay.getCost() )
			{
				// These filters run only when the roll passes getDuration. If the roll fails, or
				// the cost is outside 1 to 5, targets stays empty and the pick below falls back to
				// the whole temp list.
				case 1:
				{
					// すべて適用します.
					for ( Actor actor : (List<Actor>) temp )
					{
						targets.add( actor );
					}
					break;
				}
				case 2:
				{
					// 生存しているキャラクタのみ適用します.
					for ( Actor actor : (List<Actor>) temp )
					{
						if ( actor.isAlive() )
						{
							targets.add( actor );
						}
					}
					break;
				}
				case 3:
				{
					// 死亡しているキャラクタのみ適用します.
					for ( Actor actor : (List<Actor>) temp )
					{
						if ( !actor.isAlive() )
						{
							targets.add( actor );
						}
					}
					break;
				}
				// The first pass finds the smallest current damage, and the second adds every
				// actor that ties it. For example, damages 5, 2 and 2 give a minimum of 2 and add
				// both actors with 2. temp must be non-empty for get(0).
				case 4:
				{
					// ダメージ値が最小のキャラクタのみ適用します.
					Actor mindmg = (Actor) temp.get( 0 );
					for ( Actor actor : (List<Actor>) temp )
					{
						// この敵の方が小さいとき.
						if ( actor.getCurrentDamage() < mindmg.getCurrentDamage() )
						{
							// この敵を保持します.
							mindmg = actor;
						}
					}
					for ( Actor actor : (List<Actor>) temp )
					{
						// この敵が最小値のとき.
						if ( actor.getCurrentDamage() <= mindmg.getCurrentDamage() )
						{
							// この敵を追加.
							targets.add( actor );
						}
					}
					break;
				}
				// Mirror of case 4 for the largest damage: damages 1, 7 and 7 add both actors with
				// 7.
				case 5:
				{
					// ダメージ値が最大のキャラクタのみ適用します.
					Actor maxdmg = (Actor) temp.get( 0 );
					for ( Actor actor : (List<Actor>) temp )
					{
						// この敵の方が大きいとき.
						if ( actor.getCurrentDamage() > maxdmg.getCurrentDamage() )
						{
							// この敵を保持します.
							maxdmg = actor;
						}
					}
					for ( Actor actor : (List<Actor>) temp )
					{
						// この敵が最大値のとき.
						if ( actor.getCurrentDamage() >= maxdmg.getCurrentDamage() )
						{
							// この敵を追加.
							targets.add( actor );
						}
					}
					break;
				}
			}
		}

		Actor result;

		// A random member of the filtered list is preferred. Otherwise any member of temp is used,
		// and temp must be non-empty or get(0) throws IndexOutOfBoundsException.
		if ( targets.size() > 0 )
		{
			// 該当したターゲット候補からランダムで1人取り出します.
			Collections.shuffle( targets );
			result = (Actor) targets.get( 0 );
		}
		else
		{
			// ターゲット候補からランダムで1人取り出します.
			Collections.shuffle( temp );
			result = (Actor) temp.get( 0 );
		}

		// setParent records the chosen target, and flag 10 marks the unit as having a decided
		// action, which advanceActor requires.
		unit.setParent( result );

		// 発動準備状態へ遷移します.
		unit.setFlag( 10 );

	}

	/**
	 * Prepares a round: ready allies choose their skills first. Then every state-0 actor without
	 * flag 11 either saves its overlay or, under effect 7, gets a random self-side target through
	 * assignRandomSkill. Finally onDeath runs on each actor and allUnits is sorted into acting
	 * order.
	 */
	public final void updateAllUnits()
	{

		// 行動準備のできた味方のスキルを設定します.
		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			if ( ally.isReady() )
			{
				this.chooseAndApplySkill( ally );
			}
		}

		for ( Actor unit : (List<Actor>) this.allUnits )
		{
			// 生存しているかつ、保留値にチェックがないこと.
			if ( unit.isState( 0 ) && !unit.getFlagState( 11 ) )
			{
				// Effect 7 replaces the normal save with assignRandomSkill, which targets a random
				// member of the actor's own side.
				if ( !unit.hasEffect( 7 ) )
				{
					unit.saveOverlay();
				}
				else
				{
					this.assignRandomSkill( unit );
				}
			}
		}

		for ( Actor unit : (List<Actor>) this.allUnits )
		{
			unit.onDeath();
		}

		// Collections.sort is stable, so sorting by priority first and then by state order makes
		// state order the main key, with priority breaking ties inside each state group.
		Collections.sort( this.allUnits, new PriorityComparator( (byte) 0 ) );
		Collections.sort( this.allUnits, new StateOrderComparator( (byte) 0 ) );
	}

	/**
	 * Returns the first actor in the sorted allUnits that has flag 10 and lacks flag 11, and
	 * stores it as activeUnit. The caller keeps calling until this returns false.
	 */
	public final boolean advanceActor()
	{
		for ( Actor unit : (List<Actor>) this.allUnits )
		{
			if ( !unit.getFlagState( 11 ) && unit.getFlagState( 10 ) )
			{
				this.activeUnit = unit;
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether the active unit loses its action. Effect 1 always cancels it. Effect 4
	 * cancels a saved skill with flag 1 on a 600-in-1000 roll, which is 60%. Effect 5 cancels a
	 * saved skill with flag 2. onTurnEnd runs only on a cancel.
	 */
	public final boolean applyStatusEffects()
	{
		boolean cancelled = false;
		if ( activeUnit.hasEffect( 1 ) )
		{
			cancelled = true;
		}
		if ( activeUnit.hasEffect( 4 ) && activeUnit.getSavedOverlay().hasFlag( 1 ) )
		{

			// The roll range is 1 to 1000, so the threshold of 600 gives 60 chances in 100.
			if ( GlContext.randomInt( 1, 1000 ) <= 600 )
			{
				// 行動キャンセル枠.
				cancelled = true;
			}

		}
		if ( activeUnit.hasEffect( 5 ) && activeUnit.getSavedOverlay().hasFlag( 2 ) )
		{
			// 行動キャンセル枠.
			cancelled = true;
		}
		if ( cancelled )
		{
			activeUnit.onTurnEnd();
		}
		return cancelled;
	}

	/**
	 * Only an active unit that is not a GameSession, has a pending actor and is linked to a
	 * GameSession can cover. The chance is its value 13000 in percent, and on success the pending
	 * actor replaces the linked target.
	 */
	public final void useCoverAction()
	{

		// 対象が敵側で、かばう値の抽選に成功した場合.
		if ( !( activeUnit instanceof GameSession ) && activeUnit.hasPending()
				&& activeUnit.getLinkedSprite() instanceof GameSession
				&& GlContext.randomInt( 1, 100 ) <= activeUnit.getValue( 13000 ) )
		{

			// 対象をカバーします.
			Actor target = activeUnit.getPending();
			activeUnit.setLinked( target );

		}

	}

	/**
	 * Applies only to saved skills whose value 101 is 1. When the linked target is no longer in
	 * state 0, a replacement is searched on the target's own side.
	 */
	public final void replaceDeadTarget()
	{
		SkillData overlay = activeUnit.getSavedOverlay();
		// 対象のキャラクタを取得します.
		Actor target = activeUnit.getLinkedSprite();
		// The target's value 1000 is passed to the finders as their condition id. A value of 1
		// returns the first state-0 alive member, 2 the first state-0 member that is not alive,
		// and any other value the first state-0 member.
		int color = target.getValue( 1000 );

		// スキルの対象です.
		switch ( overlay.getValue( 101 ) )
		{
			case 1:
			{
				// 対象が既に倒れているかどうかチェックします.
				if ( !target.isState( 0 ) )
				{
					if ( target instanceof EnemyUnit )
					{
						target = this.findUnitByState( color );
						// When the conditional search finds nothing, the search is repeated
						// without a condition. If the side has no state-0 member left, target
						// stays null and setLinked receives null.
						if ( target == null )
						{
							// 条件なしで取得.
							target = this.findUnitByState( -1 );
						}

					}
					else
					{

						target = this.findEnemyByState( color );
						if ( target == null )
						{
							// 条件なしで取得.
							target = this.findEnemyByState( -1 );
						}
					}

					// ターゲットを切り替えます.
					activeUnit.setLinked( target );

				}
				break;
			}
		}

	}

	/**
	 * Consumes one use of the saved action for any active unit that is not an EnemyUnit. A skill
	 * with flag 0 loses a level, and an item with flag 0 loses one from its stock. Any saved
	 * object that is not a SkillData is cast to ItemData.
	 */
	public final void triggerPassiveSkill()
	{
		if ( !( activeUnit instanceof EnemyUnit ) )
		{
			com.google.android.gms.ads.internal.overlay.m data =
					activeUnit.getSavedOverlayRaw();
			if ( data != null )
			{
				if ( data instanceof SkillData )
				{
					SkillData skill = (SkillData) data;
					if ( skill.hasFlag( 0 ) )
					{
						skill.decrementLevel();
					}
				}
				else
				{
					ItemData item = (ItemData) data;
					if ( item.getFlag( 0 ) )
					{
						item.decrementStock();
					}
				}
			}
		}

	}

	/**
	 * Only a GameSession active unit records a sample; any other active unit does nothing here.
	 */
	public final void performEnemyAction()
	{
		if ( activeUnit instanceof GameSession )
		{
			GameSession session = (GameSession) activeUnit;
			session.accumulateSample();
			return;
		}
	}

	/**
	 * For an EnemyUnit, a saved skill that is not the same object returned by createOverlay
	 * changes the unit's form to the skill's radius. A negative radius leaves the form unchanged.
	 */
	public final void transferBuff()
	{

		if ( activeUnit instanceof EnemyUnit )
		{
			SkillData overlay = activeUnit.getSavedOverlay();
			if ( overlay != activeUnit.createOverlay() )
			{
				// 形態遷移.
				if ( overlay.getRadius() >= 0 )
				{
					EnemyUnit unit = (EnemyUnit) activeUnit;
					unit.setFrame( overlay.getRadius() );
				}
			}
		}
	}

	/**
	 * Reads the saved overlay, not the current one, so it reflects the choice stored by
	 * saveOverlay or setSavedState.
	 */
	public final boolean canUseSkill()
	{
		// スキルの発動抽選を行います.
		return BattleActionProcessor.rollSuccess( activeUnit, activeUnit.getSavedOverlay() );
	}

	public final Actor getTarget()
	{
		return target;
	}

	/**
	 * Refills the targets field from value 100 of the saved skill, starting from the linked
	 * target. nextTarget then consumes this list one actor at a time, so it must be rebuilt for
	 * each action.
	 */
	public final void buildSkillTargets()
	{

		this.targets.clear();

		// ターゲットを選択します.
		Actor target = activeUnit.getLinkedSprite();
		SkillData overlay = activeUnit.getSavedOverlay();

		// スキルの対象です.
		switch ( overlay.getValue( 100 ) )
		{

			case 0:
			case 4:
			case 105:
			case 106:
			{
				// このキャラクタ1人.
				this.targets.add( target );
				break;
			}
			// Takes every member on the linked target's side, allies for an EnemyUnit target and
			// enemies otherwise, whose value 1000 equals the target's. This includes the target
			// itself and applies no state filter.
			case 1:
			case 5:
			{
				// 同じ値1000を持つ対象.
				int color = target.getValue( 1000 );
				if ( target instanceof EnemyUnit )
				{

					for ( Actor unit : (List<Actor>) this.allies )
					{
						if ( unit.getValue( 1000 ) == color )
						{
							this.targets.add( unit );
						}
					}
				}
				else
				{

					for ( Actor unit : (List<Actor>) this.enemies )
					{
						if ( unit.getValue( 1000 ) == color )
						{
							this.targets.add( unit );
						}
					}
				}
				break;
			}
			// Takes the linked target's whole side, whatever each member's state.
			case 2:
			case 6:
			{
				// すべて選択します.
				if ( target instanceof EnemyUnit )
				{

					for ( Actor unit : (List<Actor>) this.allies )
					{
						this.targets.add( unit );
					}
				}
				else
				{

					for ( Actor unit : (List<Actor>) this.enemies )
					{
						this.targets.add( unit );
					}
				}
				break;
			}
			// The count is drawn between values 2000 and 2001 and includes the linked target,
			// which is always first. For example, a count of 3 adds the target plus up to 2 other
			// shuffled state-0 allies. Only an EnemyUnit target gets extra picks.
			case 3:
			case 7:
			{
				// ランダムな対象を選択します.
				int range = GlContext.randomInt( overlay.getValue( 2000 ), overlay.getValue( 2001 ) );
				this.targets.add( target );
				int index = 1;
				if ( target instanceof EnemyUnit )
				{

					// The shuffle and removal work on a copy, so the order of allies is unchanged.
					// The target is dropped by equals so it cannot be picked twice.
					List list = new ArrayList( this.allies );
					for ( Iterator it = list.iterator(); it.hasNext(); )
					{
						EnemyUnit unit = (EnemyUnit) it.next();
						if ( unit.equals( target ) )
						{
							it.remove();
						}
					}
					Collections.shuffle( list );
					for ( EnemyUnit unit : (List<EnemyUnit>) list )
					{
						if ( index < range )
						{
							if ( unit.isState( 0 ) )
							{
								// ターゲットに追加します.
								this.targets.add( unit );
								index++;
							}
						}
						else
						{
							break;
						}
					}
				}
				break;
			}
			// Takes both sides. A GameSession actor lists enemies first and any other actor lists
			// allies first, which decides the order in which nextTarget returns them.
			case 8:
			{
				// すべて選択します.
				if ( activeUnit instanceof GameSession )
				{

					for ( Actor unit : (List<Actor>) this.enemies )
					{
						this.targets.add( unit );
					}

					for ( Actor unit : (List<Actor>) this.allies )
					{
						this.targets.add( unit );
					}
				}
				else
				{

					for ( Actor unit : (List<Actor>) this.allies )
					{
						this.targets.add( unit );
					}

					for ( Actor unit : (List<Actor>) this.enemies )
					{
						this.targets.add( unit );
					}
				}
				break;
			}
			// Kind 9 targets the active unit itself, not the linked target.
			case 9:
			{
				// 自分自身のみを対象にします.
				this.targets.add( activeUnit );
				break;
			}
		}

	}

	/**
	 * Moves the first remaining actor from the targets field into target and removes it. It
	 * returns false once buildSkillTargets' list is used up.
	 */
	public final boolean nextTarget()
	{
		Iterator it = this.targets.iterator();
		if ( it.hasNext() )
		{
			this.target = (Actor) it.next();
			it.remove();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Repeats the choose-and-save step for an active unit that cannot act, is not a GameSession
	 * and is still in state 0. The cast needs the unit to be an EnemyUnit.
	 */
	public final void processFallenAlly()
	{
		// 行動できない味方キャラクタのみ処理を行います.
		if ( !activeUnit.canAct() && !( activeUnit instanceof GameSession ) )
		{
			// 生存しているキャラクタのみ.
			if ( activeUnit.isState( 0 ) )
			{
				this.chooseAndApplySkill( (EnemyUnit) activeUnit );

				if ( !activeUnit.hasEffect( 7 ) )
				{
					activeUnit.saveOverlay();
				}
				else
				{
					this.assignRandomSkill( activeUnit );
				}
			}
		}
	}

	/**
	 * When no enemy is both in state 0 and alive, every enemy gets value 1000 set to 1. An empty
	 * enemies list also counts as having none alive.
	 */
	public final void resetEnemyTimers()
	{
		// 生存している敵が一人もいない場合、すべての敵キャラクタをリセットします.
		boolean reset = true;

		for ( GameSession session : (List<GameSession>) this.enemies )
		{

			// 生存している敵がいた場合、リセットしません.
			if ( session.isState( 0 ) && session.isAlive() )
			{
				reset = false;
				break;
			}
		}

		if ( reset )
		{

			for ( GameSession session : (List<GameSession>) this.enemies )
			{
				session.putValue( 1000, 1 );
			}
		}
	}

	/**
	 * Returns true when no ally is both in state 0 and alive, and an empty allies list also
	 * returns true. In that case each state-0 ally that is not alive gets startSkill.
	 */
	public final boolean tryEndAllyPhase()
	{
		// すべての味方が倒れているかどうかチェックします.
		boolean game_over = true;

		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{

			if ( ally.isState( 0 ) && ally.isAlive() )
			{
				game_over = false;
				break;
			}
		}

		if ( game_over )
		{

			for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
			{

				if ( ally.isState( 0 ) && !ally.isAlive() )
				{
					ally.startSkill();
				}
			}
		}

		return game_over;

	}

	public final void computeThreatMap()
	{
		// Score added for each gap between an ally's value and an enemy's column: gaps of 6 or
		// more give 30, gaps 5 down to 0 give 20, 16, 12, 10, 9 and 8, gaps -1 to -5 give 6, 5, 4,
		// 3 and 2, gaps -6 to -9 give 1, and -10 or lower adds nothing.
		final int THREAT_LEV_1 = 30;
		final int THREAT_LEV_2 = 20;
		final int THREAT_LEV_3 = 16;
		final int THREAT_LEV_4 = 12;
		final int THREAT_LEV_5 = 10;
		final int THREAT_LEV_6 = 9;
		final int THREAT_LEV_7 = 8;
		final int THREAT_LEV_8 = 6;
		final int THREAT_LEV_9 = 5;
		final int THREAT_LEV_10 = 4;
		final int THREAT_LEV_11 = 3;
		final int THREAT_LEV_12 = 2;
		final int THREAT_MAX = 1;

		// 敵の優先順位(脅威レベル)計算処理.
		for ( GameSession session : (List<GameSession>) this.enemies )
		{

			// 生存している敵から.
			if ( session.isState( 0 ) )
			{

				// Division binds before addition, so each column is value 13000+i plus the integer
				// quotient of 12000+i by 11000+i. For example, 4 + 7 / 2 = 4 + 3 = 7. A divisor of
				// 0 throws ArithmeticException.
				int[] gaps = new int[] {
						session.getValue( 13000 )
								+ session.getValue( 12000 )
								/ session.getValue( 11000 ),
						session.getValue( 13001 )
								+ session.getValue( 12001 )
								/ session.getValue( 11001 ),
						session.getValue( 13002 )
								+ session.getValue( 12002 )
								/ session.getValue( 11002 ),
						session.getValue( 13003 )
								+ session.getValue( 12003 )
								/ session.getValue( 11003 ),
						session.getValue( 13004 )
								+ session.getValue( 12004 )
								/ session.getValue( 11004 ),
						session.getValue( 13005 )
								+ session.getValue( 12005 )
								/ session.getValue( 11005 )
				};

				int[] threats = new int[gaps.length];

				// 味方のキャラクタのステータスから脅威レベルを計算します.
				for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
				{

					// Only allies in state 2 contribute, and their scores add up in the same
					// column slot.
					if ( ally.isState( 2 ) )
					{

						int gap;
						for ( int index = 0; index < gaps.length; index++ )
						{

							// For example, an ally value 12000 of 10 against a column of 7 gives a
							// gap of 3 and adds 12 to that column.
							gap = ally.getValue( 12000 ) - gaps[index];

							if ( gap >= 6 )
							{
								// 最大値が付与されます.
								threats[index] += THREAT_LEV_1;
							}
							else if ( gap >= 0 )
							{
								switch ( gap )
								{
									case 0:
										threats[index] += THREAT_LEV_7;
										break;
									case 1:
										threats[index] += THREAT_LEV_6;
										break;
									case 2:
										threats[index] += THREAT_LEV_5;
										break;
									case 3:
										threats[index] += THREAT_LEV_4;
										break;
									case 4:
										threats[index] += THREAT_LEV_3;
										break;
									case 5:
										threats[index] += THREAT_LEV_2;
										break;
									default:
										break;
								}
							}
							else
							{
								// 低いステータスの場合です.
								switch ( gap )
								{
									case -1:
										threats[index] += THREAT_LEV_8;
										break;
									case -2:
										threats[index] += THREAT_LEV_9;
										break;
									case -3:
										threats[index] += THREAT_LEV_10;
										break;
									case -4:
										threats[index] += THREAT_LEV_11;
										break;
									case -5:
										threats[index] += THREAT_LEV_12;
										break;
									case -6:
									case -7:
									case -8:
									case -9:
										threats[index] += THREAT_MAX;
										break;
									default:
										break;
								}
							}
						}
					}
				}

				// 計算された脅威レベルを記録します.
				session.commitSamples( threats );
			}
		}
	}

	/**
	 * Returns the sum left by the last updateTotalValue call, or 0 before any call.
	 */
	public final int getTotalValue()
	{
		return this.totalValue;
	}

	private int totalValue;

	/**
	 * Sums one random draw between values 15000 and 15001 for each state-2 ally. The total is 0
	 * when there is none.
	 */
	public final void updateTotalValue()
	{

		// ターン毎の値計算処理.
		this.totalValue = 0;

		int range;

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{
			// 状態2の味方の値を合算します.
			if ( unit.isState( 2 ) )
			{
				range = GlContext.randomInt( unit.getValue( 15000 ), unit.getValue( 15001 ) );
				this.totalValue += range;
			}
		}
	}

	/**
	 * Returns value 15002 of one randomly chosen state-2 ally, or -1 when there is none.
	 */
	public final int pickRandomStat()
	{

		List list = new ArrayList();

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{
			// 状態2の味方の値を集めます.
			if ( unit.isState( 2 ) )
			{
				list.add( unit.getValue( 15002 ) );
			}
		}

		int param = -1;

		if ( list.size() > 0 )
		{
			// ランダムで1人を選択し参照項目とします.
			Collections.shuffle( list );
			param = (Integer) list.get( 0 );
		}

		return param;
	}

	/**
	 * Returns value 10000 of each state-2 ally in list order, or null rather than an empty array
	 * when there is none.
	 */
	public final int[] collectAllyStats()
	{

		List list = new ArrayList();

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{
			// 状態2の味方の値を集めます.
			if ( unit.isState( 2 ) )
			{
				list.add( unit.getValue( 10000 ) );
			}
		}

		int[] result = null;

		int size = list.size();

		if ( size > 0 )
		{
			result = new int[size];

			for ( int index = 0; index < size; index++ )
			{
				result[index] = (Integer) list.get( index );
			}
		}

		return result;
	}

	/**
	 * Only in auto battle: each state-0 ally with any of effects 3 to 7 always gets value 100 set
	 * to 3. The others get it with a chance of 10 times the turn plus value 14000, in percent.
	 */
	public final void applyAutoBoost()
	{

		if ( this.autoBattle )
		{

			for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
			{
				// 行動可能です.
				if ( unit.isState( 0 ) )
				{
					// 状態3〜7のいずれかが付与されている場合は必ず設定します.
					if ( unit.hasEffect( 3 ) )
					{
						unit.putValue( 100, 3 );
					}
					else if ( unit.hasEffect( 4 ) )
					{
						unit.putValue( 100, 3 );
					}
					else if ( unit.hasEffect( 5 ) )
					{
						unit.putValue( 100, 3 );
					}
					else if ( unit.hasEffect( 6 ) )
					{
						unit.putValue( 100, 3 );
					}
					else if ( unit.hasEffect( 7 ) )
					{
						unit.putValue( 100, 3 );
					}
					// それ以外はターン数に応じた確率で設定します.
					else
					{
						// For example, turn 4 with value 14000 of 5 gives 45, so a roll of 45 or
						// lower passes. Any result of 100 or more always passes.
						int range = 10 * this.turn + unit.getValue( 14000 );

						if ( GlContext.randomInt( 1, 100 ) <= range )
						{
							unit.putValue( 100, 3 );
						}
					}
				}
			}
		}

	}

	/**
	 * Sets value 100 to 3 on every state-0 ally with no chance roll, unlike applyAutoBoost.
	 */
	public final void setAllyAction()
	{

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{

			// 生存しているキャラクタをすべてチェックします.
			if ( unit.isState( 0 ) )
			{
				unit.putValue( 100, 3 );
			}
		}
	}

	/**
	 * Starts fade-in on state-0 allies. allAlliesArrived is then polled each frame to drive and
	 * finish it.
	 */
	public final void clearAllyStates()
	{

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{
			// 生存しているキャラクタを検索します.
			if ( unit.isState( 0 ) )
			{
				// フェードインを開始します.
				unit.startFadeIn();
			}
		}

	}

	/**
	 * Starts fade-out on state-0 allies. allAlliesVisible is then polled each frame to drive and
	 * finish it.
	 */
	public final void refreshAllies()
	{

		for ( EnemyUnit unit : (List<EnemyUnit>) this.allies )
		{
			// 生存しているキャラクタを検索します.
			if ( unit.isState( 0 ) )
			{
				// フェードアウトを開始します.
				unit.startFadeOut();
			}
		}

	}

	// ------------------------------------------------------------------
	// アクセサ・ミューテータ
	// ------------------------------------------------------------------
	/** スキル抽選の候補リストです. */
	private List candidates = new ArrayList();
	/** ターゲットリストです. */
	private List targets = new ArrayList();
	/** 「難易度」. */
	private int difficulty;
	/** 「ステージIndex」. */
	private int stageIndex;
	/** 「BGMテーマ」. */
	private int themeIndex;
	/** 「マップIndex.」. */
	private int mapIndex;
	/** 「必殺を使ってもいいか、選択可能かどうか.」. */
	private boolean specialAllowed;
	/** 「自動戦闘です.」. */
	private boolean autoBattle;
	/**
	 * Set by setupBattle and read through isFastMode.
	 */
	private boolean fastMode;


	/**
	 * Returns the difficulty stored by setupBattle. The level passed to beginBattle is a separate
	 * value.
	 */
	public final int getDifficulty()
	{
		return this.difficulty;
	}

	/**
	 * Uses the current target, so nextTarget or one of the retargeting methods must have set it
	 * before this call.
	 */
	public final int performSkill( GameScreen screen, EffectManager effectManager )
	{
		// スキルを実行します.
		return BattleActionProcessor.performAction( this, screen, effectManager, this.activeUnit, getTarget() );
	}

	/**
	 * 生存しているキャラクタのみを対象にする条件です.
	 */
	private static final int CID_FILTER_SAFETY = 1;

	/**
	 * 生存していないキャラクタのみを対象にする条件です.
	 */
	private static final int CID_FILTER_SPLIT = 2;

	/**
	 * 条件に合う最初の味方キャラクタを検索します.
	 *
	 * @param cid 検索条件です. 1, 2 以外は条件なしです.
	 */
	public final Actor findUnitByState( int cid )
	{
		// Scans allies in list order and skips members not in state 0. For example, with condition
		// 1 and allies A (state 0, not alive) and B (state 0, alive), it returns B. Null means no
		// member qualified.
		Iterator it = this.allies.iterator();
		while ( it.hasNext() )
		{
			EnemyUnit target = (EnemyUnit) it.next();

			if ( !target.isState( 0 ) )
			{
				continue;
			}

			switch ( cid )
			{
				case CID_FILTER_SAFETY:
				{
					// 生きている場合だけ.
					if ( target.isAlive() )
					{
						return target;
					}
					break;
				}
				case CID_FILTER_SPLIT:
				{
					if ( !target.isAlive() )
					{
						return target;
					}
					break;
				}
				default:
				{
					return target;
				}

			}

		}
		return null;
	}

	/**
	 * Applies one scale to the cursor and to every actor in allUnits.
	 */
	public final void setScale( float scale )
	{
		this.effects.update( scale );

		for ( Actor actor : (List<Actor>) this.allUnits )
		{
			actor.setScale( scale );
		}
	}

	/**
	 * The panel is drawn after the cursor. Both must exist, so this works only between setupBattle
	 * and disposeRenderers.
	 */
	public final void draw( GL10 gl, TextureManager texture )
	{
		this.effects.draw( gl, texture );
		this.renderer.draw( gl, texture );
	}

	/**
	 * Theme indexes 2 to 5 pick their own pair of tracks. Every other value, including 0 and 1,
	 * plays the default pair.
	 */
	public final void applyColorTheme( BgmPlayer bgm )
	{
		switch ( this.themeIndex )
		{

			case 2:
			{
				bgm.play( SceneManager.BGM_THEME2_FIRST, SceneManager.BGM_THEME2_SECOND );
				break;
			}
			case 3:
			{
				bgm.play( SceneManager.BGM_THEME3_FIRST, SceneManager.BGM_THEME3_SECOND );
				break;
			}
			case 4:
			{
				bgm.play( SceneManager.BGM_THEME4_FIRST, SceneManager.BGM_THEME4_SECOND );
				break;
			}
			case 5:
			{
				bgm.play( SceneManager.BGM_THEME5_FIRST, SceneManager.BGM_THEME5_SECOND );
				break;
			}
			default:
			{
				bgm.play( SceneManager.BGM_DEFAULT_FIRST, SceneManager.BGM_DEFAULT_SECOND );
				break;
			}
		}
	}

	/**
	 * Each field is set to null after release, so a second call does nothing.
	 */
	public final void disposeRenderers( TextureManager texture )
	{
		if ( this.effects != null )
		{
			this.effects.release( texture );
			this.effects = null;
		}

		if ( this.renderer != null )
		{
			this.renderer.release( texture );
			this.renderer = null;
		}
	}

	public final void setupBattle( TextureManager texture, List enemies, List allies, int difficulty, int stageIndex, int themeIndex, int mapIndex, int combatLimit, boolean specialAllowed, boolean autoBattle,
								   boolean fastMode )
	{
		// The given list objects are stored as they are, so later changes by the caller show up in
		// every method here.
		this.enemies = enemies;
		this.allies = allies;

		// allUnits is rebuilt here on each call, so every actor is listed once. Enemies come
		// before allies until the first sort.
		this.allUnits.clear();
		for ( GameSession enemy : (List<GameSession>) this.enemies )
		{
			this.allUnits.add( enemy );
		}

		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			this.allUnits.add( ally );
		}

		int size = this.allUnits.size();

		// A new cursor and panel are built on each call. The panel receives the same two list
		// objects.
		this.effects = new TargetCursor( texture );
		this.renderer = new TargetPanel( texture, this.enemies, this.allies );

		this.difficulty = difficulty;
		this.stageIndex = stageIndex;
		this.themeIndex = themeIndex;
		this.mapIndex = mapIndex;
		this.specialAllowed = specialAllowed;
		this.autoBattle = autoBattle;
		this.fastMode = fastMode;

	}

	/**
	 * Picks a random state-0 member of the unit's own side as the target, stores it with the
	 * default skill through setSavedState, and sets flag 10. Callers pass only state-0 units that
	 * belong to one of these lists, so the candidate list holds at least the unit itself and
	 * get(0) has an element.
	 */
	public final void assignRandomSkill( Actor unit )
	{
		if ( unit instanceof GameSession )
		{
			// 生き残っている敵からランダムで選ばれます.
			List list = new ArrayList();

			for ( GameSession session : (List<GameSession>) this.enemies )
			{
				if ( session.isState( 0 ) )
				{
					list.add( session );
				}
			}

			Collections.shuffle( list );
			Actor target = (Actor) list.get( 0 );

			SkillData overlay = unit.createOverlay();
			if ( overlay == null )
			{
				// 何も発動しません.
				overlay = SceneManager.NO_ACTION_SKILL;
			}

			unit.setSavedState( overlay, target );

			// Only a GameSession also has its overlays cleared after the saved state is set.
			unit.clearOverlays();
			unit.setFlag( 10 );
		}
		else
		{
			// 生き残っている味方からランダムで選ばれます.
			List list = new ArrayList();

			for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
			{
				if ( ally.isState( 0 ) )
				{
					list.add( ally );
				}
			}

			Collections.shuffle( list );
			Actor target = (Actor) list.get( 0 );

			SkillData overlay = unit.createOverlay();
			if ( overlay == null )
			{
				// 何も発動しません.
				overlay = SceneManager.NO_ACTION_SKILL;
			}

			unit.setSavedState( overlay, target );
			unit.setFlag( 10 );
		}
	}

	/**
	 * Shows the cursor on the selected actor, using its value 1000 as the type and passing whether
	 * it is an EnemyUnit. It also shows that actor's log, and does nothing when no actor is
	 * selected.
	 */
	public final void drawSelected( GameScreen screen )
	{
		if ( this.selected != null )
		{

			int type = this.selected.getValue( 1000 );
			float[] position = this.selected.getPosition();

			this.effects.show( this.selected instanceof EnemyUnit, type, position );

			screen.showLog( this.selected );
		}
	}

	/**
	 * Resets every GameSession's flags, overlays, children, pending actor and samples. It then
	 * selects and shows a default actor, enables input and passes level to BattleActionProcessor.
	 */
	public final void beginBattle( GameScreen screen, int level )
	{
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			session.resetFlags();
			session.clearOverlays();
			session.clearSavedOverlays();
			session.clearChildren();
			session.setPending( null );
			session.resetSamples();
		}

		pickDefaultSelection();
		drawSelected( screen );

		// 操作可能です.
		this.inputEnabled = true;

		BattleActionProcessor.setDifficulty( level );

		// レベルに応じて値135を増減します. 下限は3です.
		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			int value = ally.getValue( 135 );
			// Adjusts each ally's value 135 by level: 0 gives -6, 1 gives -4, 2 gives -2, 4 gives
			// +2, 5 gives +4, 6 gives +6, and other levels leave it unchanged. For example, a
			// value of 7 at level 0 becomes 1 and is then raised to the floor of 3.
			switch ( level )
			{
				case 0:
					value -= 6;
					break;
				case 1:
					value -= 4;
					break;
				case 2:
					value -= 2;
					break;
				case 4:
					value += 2;
					break;
				case 5:
					value += 4;
					break;
				case 6:
					value += 6;
					break;
				default:
					break;
			}
			if ( value < 3 )
			{
				value = 3;
			}
			ally.putValue( 135, value );
		}
	}

	public final void setInputEnabled( boolean inputEnabled )
	{
		this.inputEnabled = inputEnabled;
	}

	/**
	 * Checks state-0 allies under the point first. Touching the already selected ally breaks out
	 * of the ally loop and goes on to the enemy check. Enemies are hit-tested without any state
	 * filter. The method returns true only when the selection changes.
	 */
	public final boolean selectAt( float x, float y )
	{
		if ( this.inputEnabled )
		{
			for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
			{
				if ( !ally.isState( 0 ) || !ally.containsPoint( x, y ) )
				{
					continue;
				}
				if ( this.selected == null )
				{
					this.selected = ally;
					return true;
				}
				if ( !ally.equals( this.selected ) )
				{
					this.selected = ally;
					return true;
				}
				break;
			}

			for ( GameSession session : (List<GameSession>) this.enemies )
			{
				if ( session.hitTest( x, y ) )
				{
					if ( this.selected == null )
					{
						this.selected = session;
						return true;
					}
					if ( !session.equals( this.selected ) )
					{
						this.selected = session;
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * When applyBurnDamage reports true, the active unit becomes the target of the next step.
	 */
	public final boolean targetSelf( EffectManager effectManager )
	{
		if ( BattleActionProcessor.applyBurnDamage( effectManager, this.activeUnit ) )
		{
			this.target = this.activeUnit;
			return true;
		}
		return false;
	}

	public final int getStageIndex()
	{
		return this.stageIndex;
	}

	/**
	 * A processor result of 97 is rewritten to 10, and the target is switched to the active unit.
	 */
	public final int performAction( GameScreen screen, EffectManager effectManager )
	{
		int result = BattleActionProcessor.performAfterEffect( screen, effectManager, this.activeUnit, getTarget() );
		if ( result == 97 )
		{
			this.target = this.activeUnit;
			result = 10;
		}
		return result;
	}

	/**
	 * 条件に合う最初の敵キャラクタを検索します.
	 *
	 * @param cid 検索条件です. 1, 2 以外は条件なしです.
	 */
	public final Actor findEnemyByState( int cid )
	{
		// Same search as findUnitByState over enemies: state-0 members only, in list order, with
		// conditions 1 and 2 filtering on isAlive.
		Iterator it = this.enemies.iterator();
		while ( it.hasNext() )
		{
			GameSession target = (GameSession) it.next();

			if ( !target.isState( 0 ) )
			{
				continue;
			}

			switch ( cid )
			{
				case CID_FILTER_SAFETY:
				{
					if ( target.isAlive() )
					{
						return target;
					}
					break;
				}
				case CID_FILTER_SPLIT:
				{
					if ( !target.isAlive() )
					{
						return target;
					}
					break;
				}
				default:
				{
					return target;
				}
			}
		}
		return null;
	}

	/**
	 * Hides the cursor and the log panel. The panel renderer is not hidden here.
	 */
	public final void finishBattle( GameScreen screen )
	{
		this.effects.hide();
		screen.hideLogPanel();
	}

	/**
	 * The non-short-circuit &= calls updateFadeIn on every ally each frame. The result is true
	 * only when all of them report true, and also for an empty list.
	 */
	public final boolean allAlliesArrived( float fadeAmount )
	{
		boolean allVisible = true;

		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			// 透明度 / Alpha.
			allVisible &= ally.updateFadeIn( fadeAmount );
		}

		return allVisible;
	}

	public final boolean hitTestRenderer( float x, float y )
	{
		return this.renderer.pick( x, y );
	}

	public final int getMapIndex()
	{
		return this.mapIndex;
	}

	/**
	 * Unless the saved skill has flag 5, the target's first alive child takes the action. A log
	 * line names both actors before the target is swapped.
	 */
	public final void showBlockNotice( GameScreen screen )
	{
		// かばうキャラクタがいればターゲットを切り替えます.
		if ( !this.activeUnit.getSavedOverlay().hasFlag( 5 ) )
		{
			Actor guard = this.target.getFirstAliveChild();
			if ( guard != null )
			{
				screen.addLog( ResourceHelper.formatStringPair( R.string.battle_log_block_notice, this.target.getName(), guard.getName() ) );
				this.target = guard;
			}
		}
	}

	public final boolean allAlliesVisible( float fadeAmount )
	{
		boolean allAmbient = true;
		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			// Same polling pattern as allAlliesArrived, using updateFadeOut.
			allAmbient &= ally.updateFadeOut( fadeAmount );
		}
		return allAmbient;
	}

	/**
	 * Maps a slot index from 0 to 5 onto slot ids 0, 1, 10, 11, 20 and 21; for example, index 3
	 * reads slot 11. Any other index throws ArrayIndexOutOfBoundsException, and the active unit
	 * must be a GameSession.
	 */
	public final void useSkillSlot( int index )
	{
		// スロット番号に対応する値を使います.
		GameSession thisplayer = (GameSession) this.activeUnit;
		int[] slot = new int[] {
				0, 1, 10, 11, 20, 21
		};
		thisplayer.setOverlay( thisplayer.getSlot( slot[index] ) );
	}

	/**
	 * True only when specials are allowed and at least one ally is in state 2.
	 */
	public final boolean hasReadyAlly()
	{

		if ( this.specialAllowed )
		{

			for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
			{
				if ( ally.isState( 2 ) )
				{
					return true;
				}
			}
		}

		return false;
	}

	public final boolean allAlliesReady( float fadeAmount )
	{
		boolean readyAll = true;

		for ( EnemyUnit ally : (List<EnemyUnit>) this.allies )
		{
			// Every ally's flash is advanced on each call, and the result is true once all have
			// finished.
			readyAll &= ally.updateSkillFlash( fadeAmount );
		}

		return readyAll;
	}

	/**
	 * Stores the card at the given index as the overlay of the active unit, which must be a
	 * GameSession.
	 */
	public final void applySkillAt( int index )
	{
		GameSession player = (GameSession) this.activeUnit;
		player.setOverlay( player.getCard( index ) );

	}

	/**
	 * Adds a log line for each effect of the active unit whose limiter has reached its limit, then
	 * removes those effects. Effect 8 also clears the pending actor. The method returns true if
	 * any line was logged.
	 */
	public final boolean applySpecialStates( GameScreen screen )
	{
		// 状態異常の回復を確認します.
		boolean existsCall = false;
		List list = new ArrayList();

		Map effects = this.activeUnit.getEffects();

		for ( Integer cid : (Set<Integer>) effects.keySet() )
		{

			// The buffer is a shared field, so it is emptied for each effect. This makes each log
			// line hold only that effect's message.
			this.logBuffer.setLength( 0 );

			Limiter proc = (Limiter) effects.get( cid );

			switch ( cid )
			{

				case 8:
				{
					if ( proc.isLimitReached() )
					{
						list.add( cid );
						this.activeUnit.clearPending();
						// 回復の旨を伝えるログを記録する.
						this.logBuffer.append(
								ResourceHelper.getStringByNameIndex( "specialstate_recovery_", cid ) );
					}
					break;
				}
				default:
				{
					if ( proc.isLimitReached() )
					{
						// 回復する.
						list.add( cid );
						// 回復の旨を伝えるログを記録する.
						this.logBuffer.append(
								ResourceHelper.getStringByNameIndex( "specialstate_recovery_", cid ) );
					}
					break;
				}
			}

			if ( this.logBuffer.length() > 0 )
			{
				existsCall = true;
				screen.addLog( this.logBuffer.toString() );
			}
		}

		// Removal waits until the keySet loop is over, because removing entries while iterating
		// the map's key set could throw ConcurrentModificationException.
		for ( Integer cid : (List<Integer>) list )
		{
			// 状態異常を回復します.
			this.activeUnit.removeEffect( cid );
		}

		return existsCall;
	}

	/**
	 * Clears flags 10 and 11 and the children of every actor, drops the listed round-scoped
	 * effects, and advances the limiter of each remaining effect. The removals come first, so the
	 * dropped effects are not advanced. The selection is then refreshed if the selected actor left
	 * state 0, and input is enabled again.
	 */
	public final void prepareNextRound( GameScreen screen )
	{
		for ( Actor actor : (List<Actor>) this.allUnits )
		{
			actor.clearFlag( 10 );
			actor.clearFlag( 11 );
			actor.clearChildren();

			// 各種状態を解除します.
			actor.removeEffect( 10000 );
			actor.removeEffect( 1 );
			actor.removeEffect( 10006 );
			actor.removeEffect( 20000 );
			actor.removeEffect( 20001 );
			actor.removeEffect( 20002 );
			actor.removeEffect( 20003 );

			// 状態異常のマップをイテレートします.
			Map effects = actor.getEffects();
			for ( Integer cid : (Set<Integer>) effects.keySet() )
			{
				Limiter proc = (Limiter) effects.get( cid );

				// 経過を記録します.
				proc.increment();
			}
		}

		// 選択カーソルを表示します.
		if ( this.selected != null )
		{
			// 選択対象の生死を調べます.
			if ( !this.selected.isState( 0 ) )
			{
				pickDefaultSelection();
			}

			drawSelected( screen );
		}

		// 操作可能です.
		this.inputEnabled = true;
	}

	public final boolean isFastMode()
	{
		return this.fastMode;
	}

	public final void markFinished()
	{
		this.finished = true;
	}

	public final boolean isFinished()
	{
		return this.finished;
	}

	public final void advanceTurn()
	{
		// turn starts at 0 and is read by the skill conditions in chooseAndApplySkill and by the
		// chance in applyAutoBoost.
		this.turn++;
	}

	public final int getTurn()
	{
		return this.turn;
	}

	/**
	 * Returns the live list, so callers see the order set by updateAllUnits and must not expect a
	 * copy.
	 */
	public final List getAllUnits()
	{
		return this.allUnits;
	}

	/**
	 * Sets flag 11 on every enemy, which makes advanceActor and updateAllUnits skip them until
	 * prepareNextRound clears it.
	 */
	public final void resetEnemyDelays()
	{
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			session.setFlag( 11 );
		}
	}

	public final Actor getActiveUnit()
	{
		return this.activeUnit;
	}

	public final void beginDraw()
	{
		this.renderer.show();
	}

	public final void endDraw()
	{
		this.renderer.hide();
	}

	public final TargetSlot getRenderState()
	{
		return this.renderer.getSelected();
	}

	public final void flushRender()
	{
		this.renderer.clearSelection();
	}

	/**
	 * Makes the first ready enemy without flag 10 the active unit for command entry. Returns false
	 * once every ready enemy has decided.
	 */
	public final boolean selectNextEnemy()
	{
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			// 行動準備ができていて、次回の行動が未決定のキャラクタのみ.
			if ( session.isReady() && !session.getFlagState( 10 ) )
			{
				this.activeUnit = session;
				return true;
			}
		}
		return false;
	}

	/**
	 * True when no ready enemy comes before the active unit in list order. False when the active
	 * unit is not in the list.
	 */
	public final boolean isFirstEnemyActive()
	{
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			// 対象に到達した時点で切り上げます.
			if ( session.equals( this.activeUnit ) )
			{
				return true;
			}

			// その前方に行動準備のできたキャラクタがいた場合.
			if ( session.isReady() )
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Steps back to the closest ready enemy before the active one and clears its flag 10, so
	 * selectNextEnemy will return it again. Nothing changes when there is no such enemy or the
	 * active unit is not in the list.
	 */
	public final void selectPreviousEnemy()
	{
		// 自分の場所を取得.
		int position = 0;
		boolean exists = false;
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			if ( session.equals( this.activeUnit ) )
			{
				exists = true;
				break;
			}
			position += 1;
		}

		if ( exists )
		{
			// 自分より前の行動準備のできたキャラクタを探します.
			int index = position - 1;
			while ( index >= 0 )
			{
				GameSession session = (GameSession) this.enemies.get( index );
				if ( session.isReady() )
				{
					session.clearFlag( 10 );

					this.activeUnit.setLayer( 0 );
					return;
				}
				index -= 1;
			}
		}

	}

	/**
	 * Replaces the active GameSession's overlay with its default, or with NO_ACTION_SKILL when it
	 * has none, without setting flag 10.
	 */
	public final void undoEnemyAction()
	{

		GameSession thisplayer = (GameSession) this.activeUnit;
		SkillData overlay = thisplayer.createOverlay();
		// 何も発動しません.
		if ( overlay == null )
		{
			overlay = SceneManager.NO_ACTION_SKILL;
		}

		thisplayer.setOverlay( overlay );
	}

	/**
	 * Stores the fixed primary skill targeting the active unit itself and marks the action as
	 * decided with flag 10.
	 */
	public final void applyBuffPrimary()
	{
		SkillData overlay = SceneManager.PRIMARY_SELF_SKILL;

		// 自分のみを対象にします.
		GameSession thisplayer = (GameSession) this.activeUnit;
		thisplayer.setOverlay( overlay );
		thisplayer.setParent( activeUnit );
		thisplayer.setFlag( 10 );

		this.activeUnit.setLayer( 0 );

	}

	/**
	 * Same as applyBuffPrimary with the secondary fixed skill.
	 */
	public final void applyBuffSecondary()
	{
		SkillData overlay = SceneManager.SECONDARY_SELF_SKILL;
		// 自分のみを対象にします.
		GameSession thisplayer = (GameSession) this.activeUnit;
		thisplayer.setOverlay( overlay );
		thisplayer.setParent( activeUnit );
		thisplayer.setFlag( 10 );

		this.activeUnit.setLayer( 0 );
	}

	/**
	 * Gives every ready, undecided enemy its default skill aimed at the first state-0 ally. That
	 * target is null when no ally is in state 0.
	 */
	public final void resetEnemyCounters()
	{
		this.activeUnit.setLayer( 0 );

		Actor target = this.findUnitByState( -1 );

		// 行動未決定の敵すべてに既定のスキルを設定します.
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			if ( session.isReady() && !session.getFlagState( 10 ) )
			{
				SkillData overlay = session.createOverlay();
				if ( overlay == null )
				{
					// 何も発動しません.
					overlay = SceneManager.NO_ACTION_SKILL;
				}

				session.setOverlay( overlay );
				session.setParent( target );
				session.setFlag( 10 );
			}
		}
	}

	/**
	 * Reuses each undecided ready enemy's previous action when it is still usable. A skill with
	 * flag 0 needs a level above 0, effect 5 rules out a skill with flag 2, and an item with flag
	 * 0 needs value 600 above 0. Otherwise it falls back to the default skill aimed at the first
	 * state-0 ally.
	 */
	public final void refreshEnemyStates()
	{
		this.activeUnit.setLayer( 0 );

		// 行動未決定の敵すべての行動を決定します.
		for ( GameSession session : (List<GameSession>) this.enemies )
		{
			if ( session.isReady() && !session.getFlagState( 10 ) )
			{
				// 前回の行動が使えるかどうか確認します.
				com.google.android.gms.ads.internal.overlay.m overlay = session.getSavedOverlayRaw();
				boolean flag = ( overlay != null );

				if ( flag )
				{

					if ( overlay instanceof SkillData )
					{
						SkillData skill = (SkillData) overlay;

						if ( skill.hasFlag( 0 ) )
						{
							if ( skill.getLevel() <= 0 )
							{
								flag = false;
							}
						}

						if ( session.hasEffect( 5 ) )
						{
							if ( skill.hasFlag( 2 ) )
							{
								// 行動キャンセル枠.
								flag = false;
							}
						}

					}
					else
					{
						ItemData item = (ItemData) overlay;

						if ( item.getFlag( 0 ) )
						{
							if ( item.getValue( 600 ) <= 0 )
							{
								// 在庫0.
								flag = false;
							}
						}

					}

				}

				if ( !flag )
				{
					SkillData to = session.createOverlay();
					if ( to == null )
					{
						// 何も発動しません.
						to = SceneManager.NO_ACTION_SKILL;
					}

					session.setOverlay( to );
					session.setParent( this.findUnitByState( -1 ) );
				}
				else
				{
					session.setOverlay( overlay );
					// A reused action keeps its previous linked target as the new parent.
					session.setParent( session.getLinkedSprite() );
				}

				session.setFlag( 10 );
			}
		}
	}

	/**
	 * Shows the selectable targets of the active unit's current overlay. The first target's type
	 * picks face mode or creature mode, and each target's value 1001 lights a panel slot. The list
	 * must not be empty or get(0) throws.
	 */
	public final boolean startPlayerAction()
	{
		// ターゲットを表示します.
		this.renderer.reset();
		List targets = collectTargets( this.activeUnit, this.activeUnit.getOverlay() );
		if ( ( (Actor) targets.get( 0 ) ) instanceof GameSession )
		{
			this.renderer.useFaceMode();
		}
		else
		{
			this.renderer.useCreatureMode();
		}
		for ( Actor target : (List<Actor>) targets )
		{
			this.renderer.activateSlot( target.getValue( 1001 ) );
		}

		return true;
	}

	/**
	 * Records the card of the panel's selected slot as the active unit's parent and marks the
	 * action as decided. A slot must be selected before this call.
	 */
	public final void finishTurn()
	{
		// コマンドを記録します.
		this.activeUnit.setParent( this.renderer.getSelected().getCard() );

		this.activeUnit.setFlag( 10 );

		this.activeUnit.setLayer( 0 );
	}
}
