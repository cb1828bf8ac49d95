/*
 * Resolves one battle action between an acting Actor and a target, driven by numeric codes read
 * from the actor's saved SkillData overlay, and returns an int result code to the caller.
 * performAction checks a precondition code, clears the shared logs and state, runs a
 * damage-or-heal switch on value 200, then runs a rider switch on value 201 that can read the
 * lastDamage the first switch left, and finally posts the message and detail logs to the
 * GameScreen. performAfterEffect follows the same clear, act and post order for value 202, and
 * applyEndOfTurn replays a subset of the codes with no sprites or logs. All state is static
 * (lastDamage, actionDone, the two StringBuffer logs and the difficulty rate), so each call sees
 * what the previous one left until the next reset.
 */
package jp.melnozo.amber_project_1.battle;

import java.util.ArrayList;
import java.util.List;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.graphics2.ResourceHelper;

/** 戦闘中のアクション処理を行う。 */
public final class BattleActionProcessor {

	/** 戦闘難易度。 */
	private static int difficulty;
	/** 戦闘難易度補正値。 */
	private static int difficultyRate;
	/** アクションで最後に与えたダメージ。 */
	private static int lastDamage;
	/** 行動を行った。 */
	private static boolean actionDone;
	/** 戦闘ログ。 */
	private static StringBuffer messageLog = new StringBuffer();
	/** 戦闘詳細ログ。 */
	private static StringBuffer detailLog = new StringBuffer();

	/** アクションで直前に与えたダメージを取得する。 */
	public static int getDamage() {
		// Holds whatever the latest performAction, performAfterEffect recoil or applyBurnDamage
		// stored. performAction and performAfterEffect reset it to 0 first, so it reads 0 when an
		// action dealt no damage. An early refusal in performAction returns before that reset and
		// leaves the previous value in place.
		return lastDamage;
	}

	/** アクションを行う。 */
	public static int performAction(final BattleController context,
			final GameScreen screen, final EffectManager sink,
			final Actor actor, final Actor target) {
		// Codes assigned below: 10, 11 and 12 for damage by hit type, 13 for zero damage, 14 for a
		// miss, 15 for buffs, 16 for stat-down statuses, 17 for other statuses, 18 for heals and
		// support, and 19 for cures. Riders keyed on lastDamage leave the damage switch's code in
		// place.
		int result = 0;

		// アクション失敗判定。
		final SkillData order = actor.getSavedOverlay();
		// Value 101 selects a precondition on the target. If it fails, the method returns 0 at
		// once, before the logs are cleared, so nothing is logged or posted for this action.
		switch (order.getValue(101)) {
		case 1:
			if (!target.isState(0)) {
				return 0;
			}
			break;
		case 2:
			if (!target.isState(1)) {
				return 0;
			}
			break;
		case 3:
			if (!target.hasFlagGroupA()) {
				return 0;
			}
			break;
		case 4:
			if (!target.hasFlagGroupB()) {
				return 0;
			}
			break;
		case 5:
			if (!target.hasAnyFlag()) {
				return 0;
			}
			break;
		// Any other precondition code, 0 included, accepts every target except one in state 2.
		default:
			if (target.isState(2)) {
				return 0;
			}
			break;
		}

		// 変数を初期化する。
		clearLogs();
		// The reset must come after the precondition check and before both switches, because the
		// rider switch reads lastDamage and actionDone and must see only values set by this
		// action.
		resetState();

		// 攻撃・回復アクションを処理する。
		switch (order.getValue(200)) {
		// Code 100 is the standard physical attack. selectHitType picks the hit type (-1 miss, or
		// 1, 2 or 3), and Actor.getDefaultLevel() becomes the hit count in calcPhysicalDamage. For
		// example, hit type 2 dealing 30 gives result 10, and a landed hit that computes 0 gives
		// 13.
		case 100: {
			final int critBase = Actor.getDefaultLevel();
			final int hitResult = selectHitType(actor, target, order);
			if (hitResult > 0) {
				lastDamage = calcPhysicalDamage(actor, target, order, hitResult,
						0, critBase);
				if (lastDamage > 0) {
					applyDamage(sink, target, lastDamage, hitResult);
					// Hit type 1 maps to 11, type 2 to 10 and type 3 to 12. Codes 111 and 112
					// repeat the same mapping.
					switch (hitResult) {
					case 1:
						result = 11;
						break;
					case 2:
						result = 10;
						break;
					default:
						result = 12;
						break;
					}
				} else {
					applyMissOrNoDamage(sink, target, hitResult);
					result = 13;
				}
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		// Code 110 skips selectHitType. rollAccuracy is drawn first, and the actor's effect 800 or
		// 10004 overrides a failed roll. Any blow that lands is computed as hit type 1, the
		// maximum-dice branch of calcPhysicalDamage.
		case 110: {
			final int rank = Actor.getDefaultLevel();
			int sureHit = actor.hasEffect(800) ? 1 : 0;
			if (actor.hasEffect(10004)) {
				sureHit = 1;
			}
			if (rollAccuracy(actor, order) || sureHit != 0) {
				lastDamage = calcPhysicalDamage(actor, target, order, 1, 0, rank);
				if (lastDamage > 0) {
					applyDamage(sink, target, lastDamage, 1);
					result = 11;
				} else {
					applyMissOrNoDamage(sink, target, 1);
					result = 13;
				}
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		case 111: {
			final int rank = Actor.getDefaultLevel();
			final int hitResult = selectHitType(actor, target, order);
			if (hitResult > 0) {
				// Adds calcRadius of the actor's stats to the attack multiplier only when
				// actor.isAlive() is false. Otherwise the attack matches code 100.
				final int difface = !actor.isAlive() ? order.calcRadius(actor
						.getStatValues()) : 0;
				lastDamage = calcPhysicalDamage(actor, target, order, hitResult,
						difface, rank);
				if (lastDamage > 0) {
					applyDamage(sink, target, lastDamage, hitResult);
					switch (hitResult) {
					case 1:
						result = 11;
						break;
					case 2:
						result = 10;
						break;
					default:
						result = 12;
						break;
					}
				} else {
					applyMissOrNoDamage(sink, target, hitResult);
					result = 13;
				}
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		case 112: {
			final int rank = Actor.getDefaultLevel();
			final int hitResult = selectHitType(actor, target, order);
			if (hitResult > 0) {
				int difface = 0;
				// HP割合によるダメージ補正値を計算する。
				final double maxHp = actor.getHp();
				// damagePercent is getCurrentDamage as a whole percent of getHp, and the bonus
				// applies only below 50. With value 801 = 500, value 802 = 200 and 30 percent, the
				// bonus is 500/100 + (50 - 30) * (200/100) = 5 + 40 = 45. Value 802 is divided by
				// 100 before the multiply, so 150 counts as 1 per point.
				final int damagePercent = (int) Math.floor(actor
						.getCurrentDamage() / maxHp * 100.0);
				if (damagePercent < 50) {
					difface = order.getValue(801) / 100
							+ (50 - damagePercent) * (order.getValue(802) / 100);
				}
				lastDamage = calcPhysicalDamage(actor, target, order, hitResult,
						difface, rank);
				if (lastDamage > 0) {
					applyDamage(sink, target, lastDamage, hitResult);
					switch (hitResult) {
					case 1:
						result = 11;
						break;
					case 2:
						result = 10;
						break;
					default:
						result = 12;
						break;
					}
				} else {
					applyMissOrNoDamage(sink, target, hitResult);
					result = 13;
				}
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		// Code 200 is magic damage over Actor.getDefaultRank() hits and has no miss branch. A zero
		// result writes the hit-2 line and the no-damage text inline, shows a 0 sprite and returns
		// 13.
		case 200: {
			lastDamage = calcMagicDamage(actor, target, order, 0,
					Actor.getDefaultRank());
			if (lastDamage > 0) {
				applyDamageLog(sink, target, lastDamage);
				result = 10;
			} else {
				final String msg = ResourceHelper
						.getString(R.string.battle_log_no_damage);
				messageLog.append(msg);
				detailLog.append(ResourceHelper.getStringWithArg(
						R.string.battle_log_hit_2, target.getName()));
				detailLog.append(ResourceHelper
						.getString(R.string.line_break));
				detailLog.append(ResourceHelper
						.getString(R.string.battle_log_no_damage));
				playDamageEffect(sink, target, 0, 0.0F, true);
				result = 13;
			}
			break;
		}
		case 300: {
			final int hitResult = selectHitType(actor, target, order);
			if (hitResult > 0) {
				// Code 300 scales calcHitBonus by the actor's getCurrentDamage, then by the
				// target's buff value for the power type (value 110, where -2 means the actor's
				// getAttack()). Example: bonus 80 and current damage 100 give base 80; buff value
				// 100 gives (200 - 100) * 80 / 100 = 80; resist 25 then gives 60 before variance.
				// Unlike the other codes, a result of 0 still counts as a hit here (result 10).
				final int base = order.calcHitBonus(actor.getStatValues())
						* actor.getCurrentDamage() / 100;
				final int powerType = order.getValue(110);
				final int powerValue = target.getBuffValue(powerType == -2 ? actor
						.getAttack() : powerType);
				final int damage = (200 - powerValue) * base / 100;
				final int resist = target.getEffectValue(10000);
				lastDamage = applyRandomVariance(resist > 0 ? damage
						* (100 - resist) / 100 : damage);
				if (lastDamage >= 0) {
					applyDamageLog(sink, target, lastDamage);
					result = 10;
				} else {
					applyMissOrNoDamage(sink, target, hitResult);
					result = 13;
				}
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		case 301: {
			// Code 301 uses the target's getCurrentDamage instead of the actor's, clamps negatives
			// to 0 and has no hit roll. A zero result is reported as a miss (14). Example: bonus
			// 50 and a target value of 90 give 45.
			lastDamage = order.calcHitBonus(actor.getStatValues())
					* target.getCurrentDamage() / 100;
			if (lastDamage < 0) {
				lastDamage = 0;
			}
			if (lastDamage > 0) {
				applyDamageLog(sink, target, lastDamage);
				result = 10;
			} else {
				applyMiss(sink, target);
				result = 14;
			}
			break;
		}
		// Codes 1000 to 2001 each reach applyHeal through a helper, and that helper may refuse the
		// heal; the result is 18 either way. Code 1000 varies the fixed amount and 1001 does not.
		case 1000: {
			applyFixedHeal(sink, actor, target, order, true);
			result = 18;
			break;
		}
		case 1001: {
			applyFixedHeal(sink, actor, target, order, false);
			result = 18;
			break;
		}
		case 1002: {
			applyDrainDamage(sink, actor, target, order);
			result = 18;
			break;
		}
		case 1003: {
			// Heals the target by calcRadius percent of its own getHp. For example, 25 and 400
			// give 100 before variance.
			final int heal = order.calcRadius(actor.getStatValues())
					* target.getHp() / 100;
			applyHeal(sink, target, applyRandomVariance(heal), false);
			result = 18;
			break;
		}
		case 2000: {
			applyBaseAttack(sink, target);
			result = 18;
			break;
		}
		case 2001: {
			applyPercentDamage(sink, actor, target, order);
			result = 18;
			break;
		}
		case 3000: {
			// Code 3000 requires a different target. finishTurn, sprite 35 and the log happen only
			// for a GameSession target, yet any other distinct target still returns 18.
			if (actor != target) {
				if (target instanceof GameSession) {
					((GameSession) target).finishTurn();
					sink.prependSprite(35, target.getPosition(), 0.0F, true);
					final String msg = ResourceHelper.getStringWithArg(
							R.string.battle_log_call_god, target.getName());
					messageLog.append(msg);
					detailLog.append(msg);
				}
				result = 18;
			} else {
				result = 0;
			}
			break;
		}
		case 10000: {
			// Code 10000 returns 100 only when the controller reports fast mode. Otherwise it logs
			// that escape is impossible and returns 2.
			if (context.isFastMode()) {
				result = 100;
			} else {
				final String msg = ResourceHelper
						.getString(R.string.battle_log_not_escapable);
				messageLog.append(msg);
				detailLog.append(msg);
				result = 2;
			}
			break;
		}
		case 20000: {
			applyMiss(sink, target);
			result = 14;
			break;
		}
		case 30000: {
			// Code 30000 deals a flat 999, displayed as hit type 1, with no hit or defence
			// calculation.
			lastDamage = 999;
			applyDamage(sink, target, lastDamage, 1);
			result = 11;
			break;
		}
		default:
			break;
		}

		// 対象に対するアクションを処理する。
		switch (order.getValue(201)) {
		// The rider switch runs after the damage switch and can read its lastDamage. Code 0 adds
		// effect 10000 to the actor itself with the guard message; the damage formulas read effect
		// 10000 on a target as a percent reduction.
		case 0: {
			applyDebuffLog(actor, actor, order, 10000, 0, ResourceHelper
					.getString(R.string.battle_log_guard));
			result = 2;
			break;
		}
		case 1: {
			// Code 1 sets position value 1000 from isAlive(): true stores 2 with the move-back
			// message, and false stores 1 with the move-front message. Code 10200 does the same
			// silently and leaves result unchanged.
			if (actor.isAlive()) {
				actor.putValue(1000, 2);
				final String msg = ResourceHelper
						.getString(R.string.battle_log_move_back);
				messageLog.append(msg);
				detailLog.append(msg);
			} else {
				actor.putValue(1000, 1);
				final String msg = ResourceHelper
						.getString(R.string.battle_log_move_front);
				messageLog.append(msg);
				detailLog.append(msg);
			}
			result = 2;
			break;
		}
		case 1000: {
			// Codes 1000 to 1006 add a status only after damage landed (lastDamage > 0) and a
			// resistance check against values 500 to 506 passes. They keep the damage switch's
			// result, so a failed rider still reports the hit.
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 1, 0, 500, 0,
						ResourceHelper.getString(R.string.battle_log_add_stun));
			}
			break;
		}
		case 1001: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 2, 0, 501, 1,
						ResourceHelper.getString(R.string.battle_log_add_poison));
			}
			break;
		}
		case 1002: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 3, 0, 502, 2,
						ResourceHelper.getString(R.string.battle_log_add_blind));
			}
			break;
		}
		case 1003: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 4, 0, 503, 3,
						ResourceHelper.getString(R.string.battle_log_add_paralysis));
			}
			break;
		}
		case 1004: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 5, 0, 504, 4,
						ResourceHelper.getString(R.string.battle_log_add_daze));
			}
			break;
		}
		case 1005: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 6, 0, 505, 5,
						ResourceHelper.getString(R.string.battle_log_add_terror));
			}
			break;
		}
		case 1006: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 7, 0, 506, 6,
						ResourceHelper.getString(R.string.battle_log_add_charm));
			}
			break;
		}
		case 1100: {
			// Codes 1100 to 1106 are the standalone forms. applyTimedStatus rolls the same check
			// without needing damage and returns true for 17, or logs a miss for 14.
			result = applyTimedStatus(sink, actor, target, order, 1, 0, 500, 0,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_stun_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1101: {
			result = applyTimedStatus(sink, actor, target, order, 2, 0, 501, 1,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_poison_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1102: {
			result = applyTimedStatus(sink, actor, target, order, 3, 0, 502, 2,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_blind_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1103: {
			result = applyTimedStatus(sink, actor, target, order, 4, 0, 503, 3,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_paralysis_target,
							target.getName())) ? 17 : 14;
			break;
		}
		case 1104: {
			result = applyTimedStatus(sink, actor, target, order, 5, 0, 504, 4,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_daze_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1105: {
			result = applyTimedStatus(sink, actor, target, order, 6, 0, 505, 5,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_terror_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1106: {
			result = applyTimedStatus(sink, actor, target, order, 7, 0, 506, 6,
					ResourceHelper.getStringWithArg(
							R.string.battle_log_charm_target, target.getName())) ? 17
					: 14;
			break;
		}
		case 1107: {
			// Code 1107 rolls rollAccuracy. On success it records the actor as the target's
			// pending actor and adds effect 8, with calcRadius as power and calcRandomBonus as
			// turns.
			boolean chatch = false;
			if (rollAccuracy(actor, order)) {
				target.setPending(actor);
				final int[] param = actor.getStatValues();
				final int powerValue = order.calcRadius(param);
				final int turnValue = order.calcRandomBonus(param);
				target.addEffect(8, 0, powerValue, turnValue);
				playEffectWithValue(sink, target, 7, 0.0F, true);
				target.onPress();
				final String msg = ResourceHelper.getStringWithArg(
						R.string.battle_log_provoke_target, target.getName());
				messageLog.append(msg);
				detailLog.append(msg);
				chatch = true;
			} else {
				playHitEffect(sink, target, 0.0F, true);
				final String msg = ResourceHelper
						.getString(R.string.battle_log_miss);
				messageLog.append(msg);
				detailLog.append(msg);
			}
			result = chatch ? 17 : 14;
			break;
		}
		case 1500: {
			// Code 1500 rolls rollEvasionFlag only after damage and sets actionDone on success;
			// result keeps the damage switch's code. Code 1501 rolls it alone and returns 98 or a
			// miss, and 1502 sets actionDone unconditionally.
			if (lastDamage > 0) {
				rollEvasionFlag(actor, target, order);
			}
			break;
		}
		case 1501: {
			if (rollEvasionFlag(actor, target, order)) {
				target.onPress();
				result = 98;
			} else {
				playHitEffect(sink, target, 0.0F, true);
				final String msg = ResourceHelper
						.getString(R.string.battle_log_miss);
				messageLog.append(msg);
				detailLog.append(msg);
				result = 14;
			}
			break;
		}
		case 1502: {
			actionDone = true;
			target.onPress();
			result = 98;
			break;
		}
		case 1600: {
			boolean summon = false;
			// Code 1600 acts only on an EnemyUnit target with flag 10001. rollAccuracy then
			// chooses between startFadeOut (99) and a resist message (14). Any other target gets
			// the no-effect message and 14.
			if (target instanceof EnemyUnit && target.getFlag(10001)) {
				summon = true;
				if (rollAccuracy(actor, order)) {
					((EnemyUnit) target).startFadeOut();
					final String msg = ResourceHelper.getStringWithArg(
							R.string.battle_log_unsummon, target.getName());
					messageLog.append(msg);
					detailLog.append(msg);
					result = 99;
				} else {
					playHitEffect(sink, target, 0.0F, true);
					final String msg = ResourceHelper.getStringWithArg(
							R.string.battle_log_unsummon_resist, target
									.getName());
					messageLog.append(msg);
					detailLog.append(msg);
					result = 14;
				}
			}
			if (!summon) {
				playHitEffect(sink, target, 0.0F, true);
				final String msg = ResourceHelper.getStringWithArg(
						R.string.battle_log_no_affective, target.getName());
				messageLog.append(msg);
				detailLog.append(msg);
				result = 14;
			}
			break;
		}
		case 2000: {
			// Codes 2000 to 2006 add stat-down effects 400 to 403 and 500 to 502 after damage, all
			// checked against resist value 507. Codes 2100 to 2106 do the same standalone and
			// return 16 or 14.
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 400, 0, 507, 9,
						ResourceHelper.getString(R.string.battle_log_add_down_atk));
			}
			break;
		}
		case 2001: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 401, 0, 507, 11,
						ResourceHelper.getString(R.string.battle_log_add_down_mag));
			}
			break;
		}
		case 2002: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 402, 0, 507, 13,
						ResourceHelper.getString(R.string.battle_log_add_down_def));
			}
			break;
		}
		case 2003: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 403, 0, 507, 15,
						ResourceHelper.getString(R.string.battle_log_add_down_res));
			}
			break;
		}
		case 2004: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 500, 0, 507, 17,
						ResourceHelper.getString(R.string.battle_log_add_down_hit));
			}
			break;
		}
		case 2005: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 501, 0, 507, 19,
						ResourceHelper.getString(R.string.battle_log_add_down_eva));
			}
			break;
		}
		case 2006: {
			if (lastDamage > 0) {
				applyTimedBuff(sink, actor, target, order, 502, 0, 507, 21,
						ResourceHelper.getString(R.string.battle_log_add_down_spd));
			}
			break;
		}
		case 2100: {
			result = applyTimedStatus(sink, actor, target, order, 400, 0, 507,
					9, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_atk_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2101: {
			result = applyTimedStatus(sink, actor, target, order, 401, 0, 507,
					11, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_mag_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2102: {
			result = applyTimedStatus(sink, actor, target, order, 402, 0, 507,
					13, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_def_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2103: {
			result = applyTimedStatus(sink, actor, target, order, 403, 0, 507,
					15, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_res_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2104: {
			result = applyTimedStatus(sink, actor, target, order, 500, 0, 507,
					17, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_hit_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2105: {
			result = applyTimedStatus(sink, actor, target, order, 501, 0, 507,
					19, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_eva_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 2106: {
			result = applyTimedStatus(sink, actor, target, order, 502, 0, 507,
					21, ResourceHelper.getStringWithArg(
							R.string.battle_log_down_spd_target,
							target.getName())) ? 16 : 14;
			break;
		}
		case 3100: {
			// Codes 3100 to 3106 add the matching stat-up effects with no resistance check. Codes
			// 3203 to 3208 add effect 600 with sub-ids 3 to 8, all using sprite 28. Each returns
			// 15.
			applyBuff(sink, actor, target, order, 400, 0, 8, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_atk_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3101: {
			applyBuff(sink, actor, target, order, 401, 0, 10, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_mag_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3102: {
			applyBuff(sink, actor, target, order, 402, 0, 12, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_def_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3103: {
			applyBuff(sink, actor, target, order, 403, 0, 14, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3104: {
			applyBuff(sink, actor, target, order, 500, 0, 16, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_hit_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3105: {
			applyBuff(sink, actor, target, order, 501, 0, 18, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_eva_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3106: {
			applyBuff(sink, actor, target, order, 502, 0, 20, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_spd_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3203: {
			applyBuff(sink, actor, target, order, 600, 3, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_fire_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3204: {
			applyBuff(sink, actor, target, order, 600, 4, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_water_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3205: {
			applyBuff(sink, actor, target, order, 600, 5, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_earth_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3206: {
			applyBuff(sink, actor, target, order, 600, 6, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_wind_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3207: {
			applyBuff(sink, actor, target, order, 600, 7, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_light_target,
							target.getName()));
			result = 15;
			break;
		}
		case 3208: {
			applyBuff(sink, actor, target, order, 600, 8, 28, ResourceHelper
					.getStringWithArg(R.string.battle_log_up_res_darkness_target,
							target.getName()));
			result = 15;
			break;
		}
		case 4500: {
			// Cures return 19 only when at least one effect was removed, and 0 otherwise.
			result = removeBadStateBody(sink, target) ? 19 : 0;
			break;
		}
		case 4501: {
			result = removeBadStateMind(sink, target) ? 19 : 0;
			break;
		}
		case 4502: {
			result = removeAllBadStates(sink, target) ? 19 : 0;
			break;
		}
		case 10000: {
			// Codes 10000 to 10002 toggle effects 10001 to 10003 on the target: the first use adds
			// the effect (15), and a second use removes it with the end message (2).
			// applyBurnDamage, applyHeal and applyStatEffectCheck read 10002 and 10003.
			if (!target.hasEffect(10001)) {
				applyBuff(sink, actor, target, order, 10001, 0, 22, ResourceHelper.getString(R.string.battle_log_continuous_effect_start));
				result = 15;
			} else {
				target.removeEffect(10001);
				final String msg = ResourceHelper.getString(R.string.battle_log_continuous_effect_end);
				messageLog.append(msg);
				detailLog.append(msg);
				result = 2;
			}
			break;
		}
		case 10001: {
			if (!target.hasEffect(10002)) {
				applyBuff(sink, actor, target, order, 10002, 0, 24, ResourceHelper.getString(R.string.battle_log_continuous_effect_start));
				result = 15;
			} else {
				target.removeEffect(10002);
				final String msg = ResourceHelper.getString(R.string.battle_log_continuous_effect_end);
				messageLog.append(msg);
				detailLog.append(msg);
				result = 2;
			}
			break;
		}
		case 10002: {
			if (!target.hasEffect(10003)) {
				applyBuff(sink, actor, target, order, 10003, 0, 26, ResourceHelper.getString(R.string.battle_log_continuous_effect_start));
				result = 15;
			} else {
				target.removeEffect(10003);
				final String msg = ResourceHelper.getString(R.string.battle_log_continuous_effect_end);
				messageLog.append(msg);
				detailLog.append(msg);
				result = 2;
			}
			break;
		}
		case 10003: {
			// Codes 10003 to 10005 add effects 10004, 10005 and 10006. The hit and physical damage
			// formulas, the magic damage formula and the resistance check read these in turn.
			applyBuff(sink, actor, target, order, 10004, 0, 31, ResourceHelper.getString(R.string.battle_log_add_phisical_effect));
			result = 15;
			break;
		}
		case 10004: {
			applyBuff(sink, actor, target, order, 10005, 0, 32, ResourceHelper.getString(R.string.battle_log_add_magical_effect));
			result = 15;
			break;
		}
		case 10005: {
			applyBuff(sink, actor, target, order, 10006, 0, 33, ResourceHelper.getStringWithArg(R.string.battle_log_immunity_target, target.getName()));
			result = 15;
			break;
		}
		case 10100: {
			// Code 10100 attaches the actor as a child of a different target and returns 2.
			// Targeting oneself returns 0.
			if (!actor.equals(target)) {
				target.addChild(actor);
				final String msg = ResourceHelper.getStringWithArg(R.string.battle_log_block_target, target.getName());
				messageLog.append(msg);
				detailLog.append(msg);
				result = 2;
			} else {
				result = 0;
			}
			break;
		}
		case 10101: {
			// Code 10101 attaches the actor to each unit in the target's group except the actor
			// itself; filterTargetsByAlignment includes the target. Codes 10102 to 10105 add
			// effects 20000 to 20003 to that group without sprites or logs. All return 0.
			for (final Actor unit : (List<Actor>) filterTargetsByAlignment(target,
					context.getAllUnits())) {
				if (!unit.equals(actor)) {
					unit.addChild(actor);
				}
			}
			result = 0;
			break;
		}
		case 10102: {
			for (final Actor unit : (List<Actor>) filterTargetsByAlignment(target,
					context.getAllUnits())) {
				applyDebuffLog(actor, unit, order, 20000, 0, null);
			}
			result = 0;
			break;
		}
		case 10103: {
			for (final Actor unit : (List<Actor>) filterTargetsByAlignment(target,
					context.getAllUnits())) {
				applyDebuffLog(actor, unit, order, 20001, 0, null);
			}
			result = 0;
			break;
		}
		case 10104: {
			for (final Actor unit : (List<Actor>) filterTargetsByAlignment(target,
					context.getAllUnits())) {
				applyDebuffLog(actor, unit, order, 20002, 0, null);
			}
			result = 0;
			break;
		}
		case 10105: {
			for (final Actor unit : (List<Actor>) filterTargetsByAlignment(target,
					context.getAllUnits())) {
				applyDebuffLog(actor, unit, order, 20003, 0, null);
			}
			result = 0;
			break;
		}
		case 10200: {
			if (actor.isAlive()) {
				actor.putValue(1000, 2);
			} else {
				actor.putValue(1000, 1);
			}
			break;
		}
		case 10300: {
			// Code 10300 adds effect 800. Code 110 treats that effect as a sure hit, and
			// selectHitType counts it toward its tough flag.
			applyBuff(sink, actor, target, order, 800, 0, 30, ResourceHelper.getStringWithArg(R.string.battle_log_aim_target, target.getName()));
			result = 15;
			break;
		}
		case 20000: {
			// Codes 20000 to 20005 pass sub-ids 3 to 8 to applyBless. These are the same sub-ids
			// that the 3203 to 3208 buffs give effect 600.
			applyBless(sink, actor, target, order, 3);
			result = 15;
			break;
		}
		case 20001: {
			applyBless(sink, actor, target, order, 4);
			result = 15;
			break;
		}
		case 20002: {
			applyBless(sink, actor, target, order, 5);
			result = 15;
			break;
		}
		case 20003: {
			applyBless(sink, actor, target, order, 6);
			result = 15;
			break;
		}
		case 20004: {
			applyBless(sink, actor, target, order, 7);
			result = 15;
			break;
		}
		case 20005: {
			applyBless(sink, actor, target, order, 8);
			result = 15;
			break;
		}
		default:
			break;
		}

		// Logs are posted only when non-empty, once per action, after both switches, so damage and
		// rider texts join in one entry.
		if (messageLog.length() > 0) {
			screen.addLog(messageLog.toString());
		}
		if (detailLog.length() > 0) {
			screen.addLogDetail(detailLog.toString());
		}
		return result;
	}

	/** 攻撃後効果（反動）を処理する。 */
	private static int applyAfterEffectRecoil(final EffectManager sink,
			final Actor actor, final SkillData order, final boolean floatDamage) {
		// Runs only for an actor in state 0 with a positive percent. Value 1000 is read in
		// hundredths and then applied to the actor's value 110. Example: 2500 gives 25 percent, so
		// a value 110 of 200 gives 50. The inline variance matches applyRandomVariance. The result
		// is floored at 1, shown on the actor and logged, and the method returns 97; otherwise it
		// returns 0.
		int result = 0;
		if (actor.isState(0)) {
			final int kickbacPercent = order.getValue(1000) / 100;
			if (kickbacPercent > 0) {
				final int kickback = actor.getValue(110) * kickbacPercent / 100;
				// 許容誤差が設定されている場合、ランダムな値を反映する。
				if (floatDamage) {
					final int zeroBase = GlContext.randomInt(0, kickback / 16 + 1);
					final boolean minus = GlContext.randomInt(1, 100) % 2 == 0;
					lastDamage = (minus ? -zeroBase : zeroBase) + kickback;
				} else {
					lastDamage = kickback;
				}
				if (lastDamage <= 0) {
					lastDamage = 1;
				}
				playDamageEffect(sink, actor, lastDamage, 0.0F, true);
				final String msg = ResourceHelper.getStringWithArg(
						R.string.battle_log_recoil, actor.getName());
				messageLog.append(msg);
				detailLog.append(msg);
				actor.onPress();

				result = 97;
			}
		}
		return result;
	}

	/** 魔法ダメージ計算を行う。 */
	private static int calcMagicDamage(final Actor actor, final Actor target,
			final SkillData order, final int hitType, final int hitCount) {
		// Mirrors calcPhysicalDamage with the magic stats: defence value 207 and cap 133, effects
		// 10005, 401 and 403, and dice from getEquipValues rolled on every hit. hitCount is the
		// loop count, so 0 or less yields 0.
		final int param[] = actor.getStatValues();
		final int dice[] = actor.getEquipValues();

		// 魔法防御補正値を計算する。
		final int defBase = target.getValue(207) / 2;
		final int defMagic = order.calcDuration(param) + actor.getEffectValue(10005);
		// Example: a value 207 of 60 gives 30; a 20 percent pierce gives 30 * 80 / 100 = 24; a cap
		// 133 of 4 gives 28. The result is floored at 0.
		int defFinal = defMagic > 0 ? (defBase * (100 - defMagic)) / 100 : defBase;
		defFinal += target.getCappedValue(133);
		if (defFinal <= 0) {
			defFinal = 0;
		}

		// 攻撃補正値を計算する。
		int atkFinal = actor.getEffectValue(401);
		if (actor.hasEffect(7)) {
			atkFinal += 50;
		}

		// 属性補正値を計算する。
		int powerType = order.getValue(110);
		if (powerType == -2) {
			powerType = actor.getAttack();
		}
		final int powerValue = actor.getSkillValue(powerType);
		final int atkMagic = order.calcHitBonus(param);
		final int defResist = target.getEffectValue(403);
		final int attrResist = target.getBuffValue(powerType);

		// 属性耐性を含めた最終ダメージ倍率を計算する。
		final int rate = atkFinal + atkMagic - defResist;
		// The rate is floored at 25 before the power and resistance factors. Example: rate 120,
		// skill value 100 and resistance 150 give 120 * 100 / 100 * 50 / 100 = 60, so each hit
		// deals 60 percent of the dice surplus. A resistance above 200 makes the product negative,
		// and it is clamped to 0.
		int hitRate = (rate <= 25 ? 25 : rate) * powerValue / 100 * (200 - attrResist) / 100;
		if (hitRate < 0) {
			hitRate = 0;
		}

		// スキルが複数ヒットの場合、繰り返しダメージを計算する。
		int damage = 0;
		for (int v = 0; v < hitCount; v++) {
			int diceValue = GlContext.rollDice(dice[0], dice[1]) + dice[2];

			// 難易度により補正をかける。
			if (actor instanceof EnemyUnit) {
				// difficultyRate is 0 until setDifficulty runs, so before then enemy dice are
				// scaled to 0. At difficulty 0, a roll of 20 becomes 12.
				diceValue = diceValue * difficultyRate / 100;
			}

			// A positive surplus is scaled and varied. Otherwise a coin flip on a draw's parity
			// turns it into 1; when the flip fails, the zero or negative surplus is added as it is
			// and lowers the total. The final clamp keeps the result at 0 or more.
			int damageSeed = diceValue - defFinal;
			if (damageSeed > 0) {
				damageSeed = applyRandomVariance(damageSeed * hitRate / 100);
			} else if (GlContext.randomInt(1, 100) % 2 == 0) {
				damageSeed = 1;
			}
			damage += damageSeed;
		}

		// Halving and the percent reduction run only on totals above 1, so a 1-point chip is never
		// reduced. Example: 40 halves to 20, then effect 10000 of 25 gives 15.
		if (damage > 1) {
			// 対象との位置関係によってはダメージが半減する。
			if (!isTargetable(actor, target, order)) {
				damage /= 2;
			}
			// 被ダメージ軽減効果がある場合、ダメージを再計算する。
			final int resist = target.getEffectValue(10000);
			if (resist > 0) {
				damage = damage * (100 - resist) / 100;
			}
		}

		return damage < 0 ? 0 : damage;
	}

	/** 物理ダメージ計算を行う。 */
	private static int calcPhysicalDamage(final Actor actor,
			final Actor target, final SkillData order, final int hit,
			final int difface, final int rank) {
		// rank is the number of hits, and hit is the type from selectHitType. The dice are the
		// actor's values 200 to 202, used as the two rollDice arguments and a flat bonus.
		final int[] param = actor.getStatValues();
		final int[] dice = { actor.getValue(200), actor.getValue(201), actor.getValue(202) };
		final int dd = dice[0] * dice[1];
		final int x = dice[0];

		// 防御補正値を計算する。
		final int defBase = target.getValue(206) / 2;
		final int defHit = order.calcDuration(param)
				+ actor.getEffectValue(10004);
		// defHit is the percent of the halved defence that is ignored. Example: a value 206 of 80
		// gives 40; defHit 25 gives 40 * 75 / 100 = 30; a cap 132 of 5 gives 35.
		int defFinal = defHit > 0 ? (defBase * (100 - defHit)) / 100 : defBase;
		defFinal += target.getCappedValue(132);
		if (defFinal <= 0) {
			defFinal = 0;
		}

		// 攻撃補正値を計算する。
		int atkBase = actor.getEffectValue(400);
		if (actor.hasEffect(7)) {
			atkBase += 50;
		}

		// 属性補正値を計算する。
		int powerType = order.getValue(110);
		if (powerType == -2) {
			powerType = actor.getAttack();
		}
		final int powerBonus = actor.getSkillValue(powerType);
		final int atkHit = order.calcHitBonus(param) + difface;
		final int defBonus = target.getEffectValue(402);
		final int attrResist = target.getBuffValue(powerType);

		// 属性耐性を含めた最終ダメージ倍率を計算する。
		final int rate = atkBase + atkHit - defBonus;
		// Uses the same rate formula as calcMagicDamage, with physical effects 400 and 402. The
		// difface passed from performAction is added to the skill's hit bonus.
		int hitRate = (rate <= 25 ? 25 : rate) * powerBonus / 100 * (200 - attrResist) / 100;
		if (hitRate < 0) {
			hitRate = 0;
		}

		// スキルが複数ヒットの場合、繰り返しダメージを計算する。
		int damage = 0;
		for (int v = 0; v < rank; v++) {
			// ダイス目を決定する。
			int diceValue;
			// Hit type 1 starts at dd plus the flat bonus and adds a draw of up to about a
			// sixteenth more. Type 2 rolls the dice. Any other type takes dice[0]. Example with
			// dice 2, 6, 3: type 1 starts at 15 and adds randomInt(0, 1), and type 3 uses 2.
			switch (hit) {
			// クリティカル時。
			case 1: {
				final int maxValue = dice[2] + dd;
				diceValue = maxValue + GlContext.randomInt(0, maxValue / 16 + 1);
				break;
			}
			case 2:
				diceValue = GlContext.rollDice(dice[0], dice[1]) + dice[2];
				break;
			// その他は最小のダイス目。
			default:
				diceValue = x;
				break;
			}

			// 難易度により補正をかける。
			if (actor instanceof EnemyUnit) {
				diceValue = diceValue * difficultyRate / 100;
			}

			int damageSeed = diceValue - defFinal;
			if (damageSeed > 0) {
				damageSeed = applyRandomVariance(damageSeed * hitRate / 100);
			} else if (GlContext.randomInt(1, 100) % 2 == 0) {
				damageSeed = 1;
			}
			damage += damageSeed;
		}

		if (damage > 1) {
			// 対象との位置関係によってはダメージが半減する。
			if (!isTargetable(actor, target, order)) {
				damage /= 2;
			}
			// 被ダメージ軽減効果がある場合、ダメージを再計算する。
			final int resist = target.getEffectValue(10000);
			if (resist > 0) {
				damage = damage * (100 - resist) / 100;
			}
		}

		return damage < 0 ? 0 : damage;
	}

	/** 攻撃後処理を行う。 */
	public static int performAfterEffect(final GameScreen screen,
			final EffectManager sink, final Actor actor, final Actor target) {
		// Follows the same clear, act and post order as performAction, but keyed on value 202, and
		// returns 1 when no code assigns a result. Codes 2001000 to 2001003 only add a round
		// message and keep 1.
		int result = 1;
		clearLogs();
		resetState();
		final SkillData order = actor.getSavedOverlay();
		final int afterEffect = order.getValue(202);
		switch (afterEffect) {
		case 1:
			result = 2;
			break;
		case 2:
			result = 10;
			break;
		case 100:
			// Code 100 varies the recoil, and code 101 applies it exactly.
			result = applyAfterEffectRecoil(sink, actor, order, true);
			break;
		case 101:
			result = applyAfterEffectRecoil(sink, actor, order, false);
			break;
		case 10000: {
			final String was;
			// Code 10000 picks the front or back message from the target's value 1000, the same
			// position value that codes 1 and 10200 store.
			if (target.getValue(1000) == 1) {
				was = ResourceHelper.getString(R.string.battle_log_block_front);
			} else {
				was = ResourceHelper.getString(R.string.battle_log_block_back);
			}
			messageLog.append(was);
			detailLog.append(was);
			result = 2;
			break;
		}
		case 2001000: {
			final String msg = ResourceHelper.getString(R.string.another_4_round);
			messageLog.append(msg);
			detailLog.append(msg);
			break;
		}
		case 2001001: {
			final String msg = ResourceHelper.getString(R.string.another_3_round);
			messageLog.append(msg);
			detailLog.append(msg);
			break;
		}
		case 2001002: {
			final String msg = ResourceHelper.getString(R.string.another_2_round);
			messageLog.append(msg);
			detailLog.append(msg);
			break;
		}
		case 2001003: {
			final String msg = ResourceHelper.getString(R.string.another_1_round);
			messageLog.append(msg);
			detailLog.append(msg);
			break;
		}
		default:
			break;
		}

		if (messageLog.length() > 0) {
			screen.addLog(messageLog.toString());
		}
		if (detailLog.length() > 0) {
			screen.addLogDetail(detailLog.toString());
		}
		return result;
	}

	/** 対象と同じ勢力・同じ位置にいるユニットを絞り込む。 */
	private static List filterTargetsByAlignment(final Actor actor,
			final List units) {
		// Keeps units of the same kind as the given actor (GameSession or EnemyUnit) that share
		// its value 1000; the actor qualifies too when it is in the list. The raw List is iterated
		// as List<Actor>, so a non-Actor element would throw ClassCastException.
		final List result = new ArrayList<>();
		final int align = actor.getValue(1000);

		if (actor instanceof GameSession) {
			for (final Actor unit : (List<Actor>) units) {
				if (unit instanceof GameSession && unit.getValue(1000) == align) {
					result.add(unit);
				}
			}
		} else {
			for (final Actor unit : (List<Actor>) units) {
				if (unit instanceof EnemyUnit && unit.getValue(1000) == align) {
					result.add(unit);
				}
			}
		}
		return result;
	}

	/** 難易度を設定する。 */
	public static void setDifficulty(final int difficulty) {
		// Difficulty 3 and any unlisted level use 100 percent. Levels 0 to 2 shrink enemy dice and
		// levels 4 to 6 grow them, from 60 up to 140 percent.
		BattleActionProcessor.difficulty = difficulty;
		// 難易度補正値を設定する。
		switch (difficulty) {
		case 0:
			difficultyRate = 60;
			break;
		case 1:
			difficultyRate = 75;
			break;
		case 2:
			difficultyRate = 90;
			break;
		case 4:
			difficultyRate = 110;
			break;
		case 5:
			difficultyRate = 125;
			break;
		case 6:
			difficultyRate = 140;
			break;
		default:
			difficultyRate = 100;
			break;
		}
	}

	/** 立ち絵位置にミスエフェクトを反映する。 */
	private static void playHitEffect(final EffectManager sink,
			final Actor actor, final float posi, final boolean bomb) {
		// Always passes 0.0F and true to addParticle; the posi and bomb arguments are not
		// forwarded.
		sink.addParticle(actor.getPosition(), 0.0F, true);
	}

	/** ノーダメージを適用する。 */
	private static void applyMissOrNoDamage(final EffectManager sink,
			final Actor actor, final int hit) {
		// Writes the hit-type line, then the no-damage text, then shows a 0 sprite. Type 0 or -1
		// adds no hit line.
		switch (hit) {
		case 1:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_1, actor.getName()));
			break;
		case 2:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_2, actor.getName()));
			break;
		case 3:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_3, actor.getName()));
			break;
		default:
			break;
		}
		final String msg = ResourceHelper
				.getString(R.string.battle_log_no_damage);
		messageLog.append(msg);
		detailLog.append(ResourceHelper.getString(R.string.line_break));
		detailLog.append(msg);
		playDamageEffect(sink, actor, 0, 0.0F, true);
	}

	/** ダメージを表示する。 */
	private static void playDamageEffect(final EffectManager sink,
			final Actor actor, final int damage, final float posi,
			final boolean bomb) {
		// posi and bomb are replaced by 0.0F and true. sink must not be null here.
		sink.addSprite(damage, actor.getPosition(), 0.0F, true);
	}

	/** ヒット種別に応じてダメージを表示する。 */
	private static void applyDamage(final EffectManager sink,
			final Actor actor, final int value, final int hitType) {
		// Only hit type 1 uses addBurst. The texts read lastDamage while the sprite uses value;
		// every caller here passes lastDamage as value. onPress is called on the damaged actor at
		// the end.
		boolean critical = false;
		switch (hitType) {
		case 1:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_1, actor.getName()));
			critical = true;
			break;
		case 2:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_2, actor.getName()));
			break;
		case 3:
			detailLog.append(ResourceHelper.getStringWithArg(
					R.string.battle_log_hit_3, actor.getName()));
			break;
		default:
			break;
		}

		final String msg = ResourceHelper.formatStringAndInt(
				R.string.battle_log_damage_target, actor.getName(), lastDamage);
		messageLog.append(msg);
		detailLog.append(ResourceHelper.getString(R.string.line_break));
		detailLog.append(ResourceHelper.formatStringInt(
				R.string.battle_log_damage, lastDamage));
		if (critical) {
			sink.addBurst(value, actor.getPosition(), 0.0F, true);
		} else {
			playDamageEffect(sink, actor, value, 0.0F, true);
		}
		actor.onPress();
	}

	/** 祝福を適用する。 */
	private static void applyBless(final EffectManager sink, final Actor actor, final Actor target, final SkillData order, final int effectType) {
		// Adds effect 700 with power 1 and effect 600 with calcRadius power, both under the same
		// sub-id with calcRandomBonus turns, then shows sprite 29 and logs.
		final int[] param = actor.getStatValues();
		final int powerValue = order.calcRadius(param);
		final int turnValue = order.calcRandomBonus(param);
		applyStatEffect(target, 700, effectType, 1, turnValue);
		applyStatEffect(target, 600, effectType, powerValue, turnValue);
		playEffectWithValue(sink, target, 29, 0.0F, true);
		final String msg = ResourceHelper.getStringWithArg(R.string.battle_log_bless_target, target.getName());
		messageLog.append(msg);
		detailLog.append(msg);
	}

	/** 耐性判定に成功した場合、効果を付与する。 */
	private static void applyTimedBuff(final EffectManager sink, final Actor actor, final Actor target, final SkillData order, final int elementId, final int paramId, final int resistId, final int effectType, final String gain) {
		// The success rate is calcDelay of the actor's stats, checked against the target's resist
		// value resistId. On failure nothing is shown or logged. The sprite is shown at power
		// 0.3F, unlike in applyTimedStatus.
		final int[] param = actor.getStatValues();
		if (applyStatEffectCheck(target, resistId, order.calcDelay(param))) {
			final int powerValue = order.calcRadius(param);
			final int turnValue = order.calcRandomBonus(param);
			applyStatEffect(target, elementId, 0, powerValue,
					turnValue);
			playEffectWithValue(sink, target, effectType, 0.3F, true);
			if (gain != null) {
				messageLog.append(gain);
				detailLog.append(gain);
			}
		}
	}

	/** バフを適用する。 */
	private static void applyBuff(final EffectManager sink, final Actor actor, final Actor target, final SkillData order, final int elementId, final int paramId, final int effectType, final String gain) {
		// Applies the effect with no resistance check. paramId is passed through as the sub-id,
		// which codes 3203 to 3208 use to vary effect 600.
		final int[] param = actor.getStatValues();
		final int powerValue = order.calcRadius(param);
		final int turnValue = order.calcRandomBonus(param);
		applyStatEffect(target, elementId, paramId, powerValue,
				turnValue);
		playEffectWithValue(sink, target, effectType, 0.0F, true);
		if (gain != null) {
			messageLog.append(gain);
			detailLog.append(gain);
		}
	}

	/** 効果を付与する。 */
	private static void applyStatEffect(final Actor actor, final int status,
			final int fromHit, final int powerValue, final int turnValue) {
		actor.addEffect(status, fromHit, powerValue, turnValue);
	}

	/** エフェクト表示なしで効果を付与する。 */
	private static void applyDebuffLog(final Actor actor, final Actor target,
			final SkillData order, final int elementId, final int paramId,
			final String gain) {
		// Works like applyBuff without a sprite, and the sub-id is always 0 whatever paramId
		// holds. A null gain logs nothing. The effect goes on target, while power and turns come
		// from the actor's stats.
		final int[] param = actor.getStatValues();
		final int powerValue = order.calcRadius(param);
		final int turnValue = order.calcRandomBonus(param);
		applyStatEffect(target, elementId, 0, powerValue, turnValue);
		if (gain != null) {
			messageLog.append(gain);
			detailLog.append(gain);
		}
	}

	/** 演出なしでアクションの追加効果を反映する。 */
	public static void applyEndOfTurn(final Actor actor, final SkillData order, final GameSession session) {
		// 攻撃・回復アクションを処理する。
		switch (order.getValue(200)) {
		// Replays only the heal and cure codes with a null sink, so no sprite or log is produced.
		// Each helper reached here either checks sink or only hands it to applyHeal, which checks
		// it. The logs are neither cleared nor posted.
		case 1000:
			applyFixedHeal(null, actor, session, order, true);
			break;
		case 1001:
			applyFixedHeal(null, actor, session, order, false);
			break;
		case 1002:
			applyDrainDamage(null, actor, session, order);
			break;
		case 2000:
			applyBaseAttack(null, session);
			break;
		case 2001:
			applyPercentDamage(null, actor, session, order);
			break;
		default:
			break;
		}

		// 対象に対するアクションを処理する。
		switch (order.getValue(201)) {
		case 4500:
			removeBadStateBody(null, session);
			// The cure codes also set the session's values 20000 and/or 20001 to 0 whether or not
			// an effect was removed. updateGauge runs after every call.
			session.putValue(20000, 0);
			break;
		case 4501:
			removeBadStateMind(null, session);
			session.putValue(20001, 0);
			break;
		case 4502:
			removeAllBadStates(null, session);
			session.putValue(20000, 0);
			session.putValue(20001, 0);
			break;
		default:
			break;
		}

		session.updateGauge();
	}

	/** 継続ダメージを与える。 */
	public static boolean applyBurnDamage(final EffectManager sink, final Actor actor) {
		// Sums poison effect 2, 10 percent of getHp under effect 10002 and 15 percent under 10003.
		// Example: poison 5 and getHp 200 with both effects give 5 + 20 + 30 = 55 before variance,
		// floored at 1. Returns false with lastDamage 0 when nothing applies. It only shows the
		// sprite, with no log and no onPress, and sink must be non-null when damage applies.
		boolean applied = true;
		lastDamage = 0;
		final int poisonLevel = actor.getEffectValue(2);
		if (poisonLevel > 0) {
			lastDamage += poisonLevel;
		}
		if (actor.hasEffect(10002)) {
			lastDamage += actor.getHp() * 10 / 100;
		}
		if (actor.hasEffect(10003)) {
			lastDamage += actor.getHp() * 15 / 100;
		}
		if (lastDamage > 0) {
			lastDamage = applyRandomVariance(lastDamage);
			if (lastDamage <= 0) {
				lastDamage = 1;
			}
			playDamageEffect(sink, actor, lastDamage, 0.0F, true);
		} else {
			applied = false;
		}
		return applied;
	}

	/** 回復する。 */
	private static boolean applyHeal(final EffectManager sink, final Actor actor,
			final int amount, boolean resurrect) {
		// Effect 2 or 10003 blocks the heal entirely; effect 10002 cuts it to 40 percent, so 100
		// becomes 40. With resurrect set, an actor in state 1 gets value 100 set to 0. A null sink
		// heals silently. Otherwise the trail shows the amount (0 when blocked) and the matching
		// message is logged. Returns false only when blocked.
		boolean result = true;
		boolean dead = actor.hasEffect(2);
		if (actor.hasEffect(10003)) {
			dead = true;
		}
		int lost = amount;
		if (actor.hasEffect(10002)) {
			lost = lost * 40 / 100;
		}
		// 演出・ログなしで回復のみ行う場合。
		if (sink == null) {
			if (!dead) {
				actor.applySkill(lost);
				if (resurrect && actor.isState(1)) {
					actor.putValue(100, 0);
				}
			} else {
				result = false;
			}
		} else {
			String msg = null;
			if (!dead) {
				actor.applySkill(lost);
				if (resurrect && actor.isState(1)) {
					actor.putValue(100, 0);
					msg = ResourceHelper.getStringWithArg(
							R.string.battle_log_resurrection, actor.getName());
				}
				if (msg == null) {
					msg = ResourceHelper.getStringWithArg(
							R.string.battle_log_heal, actor.getName());
				}
			} else {
				msg = ResourceHelper.getStringWithArg(
						R.string.battle_log_reject_heal, actor.getName());
				lost = 0;
			}
			sink.addTrail(lost, actor.getPosition(), 0.0F, true);
			messageLog.append(msg);
			detailLog.append(msg);
			if (dead) {
				result = false;
			}
		}
		return result;
	}

	/** 属性ボーナスとダイス目に応じて回復する。 */
	private static boolean applyDrainDamage(final EffectManager sink, final Actor actor, final Actor target, final SkillData order) {
		// Heals target by the actor's skill value times calcRadius percent, clamped at 0, then
		// scales that by an equipment dice roll plus bonus, read as a percent. Example: skill 120
		// and power 50 give 60; equipment 2, 6, 10 with a roll of 7 give 60 * 17 / 100 = 10 before
		// variance.
		final int power = order.calcRadius(actor.getStatValues());
		final int powerType = order.getValue(110);
		int drain = actor.getSkillValue(powerType == -2 ? actor.getAttack() : powerType) * power / 100;
		if (drain < 0) {
			drain = 0;
		}
		final int[] param = actor.getEquipValues();
		final int roll = GlContext.rollDice(param[0], param[1]);
		return applyHeal(sink, target, applyRandomVariance(drain * (param[2] + roll) / 100), false);
	}

	/** 効果パワー分だけ回復する。 */
	private static boolean applyFixedHeal(final EffectManager sink, final Actor actor, final Actor target, final SkillData order, final boolean variance) {
		// Heals by calcRadius of the actor's stats, varied only when variance is true.
		final int heal = order.calcRadius(actor.getStatValues());
		return applyHeal(sink, target, variance ? applyRandomVariance(heal) : heal, false);
	}

	/** 効果の付与に成功したかを判定する。 */
	private static boolean applyStatEffectCheck(final Actor actor, final int status, final int successRate) {
		// Targets with effect 10002 or 10003 always resist. Otherwise the resist value plus effect
		// 10006 is halved under effect 6 and, if positive, subtracted from successRate. Example:
		// rate 80 and resist 30 under effect 6 give 15, so the draw from randomInt(1, 100) must be
		// at most 65.
		boolean success = false;
		if (!actor.hasEffect(10002) && !actor.hasEffect(10003)) {
			int effectResist = actor.getValue(status) + actor.getEffectValue(10006);
			if (actor.hasEffect(6)) {
				effectResist /= 2;
			}
			final int finalRate = successRate - (effectResist < 0 ? 0 : effectResist);
			if (GlContext.randomInt(1, 100) <= finalRate) {
				success = true;
			}
		}
		return success;
	}

	/** 対象との位置関係により、ダメージが半減しないかを判定する。 */
	private static boolean isTargetable(final Actor actor, final Actor target, final SkillData order) {
		// Checks only attacks across kinds: a GameSession hitting a non-GameSession, or a
		// non-GameSession hitting a non-EnemyUnit. Value 111 picks the rule, and -1 means
		// actor.getMaxHp() is used instead. Rule 0 halves unless both sides' value 1000 is 1, rule
		// 1 halves only when both are 2, and other rules never halve. Returns true when no halving
		// applies.
		boolean result = true;
		if (actor instanceof GameSession ? !(target instanceof GameSession)
				: !(target instanceof EnemyUnit)) {
			final int sidea = actor.getValue(1000);
			final int sideb = target.getValue(1000);

			final boolean sel;
			final int type = order.getValue(111);
			switch (type == -1 ? actor.getMaxHp() : type) {
			case 0:
				if (sidea == 1) {
					sel = sideb != 1;
				} else {
					sel = true;
				}
				break;
			case 1:
				sel = sidea == 2 && sideb == 2;
				break;
			default:
				sel = false;
				break;
			}
			if (sel) {
				result = false;
			}
		}
		return result;
	}

	/** 詠唱が成功したかを判定する。 */
	public static boolean rollSuccess(final Actor actor, final SkillData order) {
		// Rates are in hundredths of a percent, so 6000 means a draw of up to 6000 from
		// randomInt(1, 10000) succeeds. Null arguments fail, and any EnemyUnit succeeds. singLevel
		// and l index the table; unlisted pairs get 10000, and the pairs 2 with 3 and 3 with 2
		// keep the 6000 default.
		int successRate = 6000;
		final boolean success;
		if (actor != null && order != null) {
			if (actor instanceof EnemyUnit) {
				success = true;
			} else {
				final int l = actor.getValue(14001);
				final int singLevel = order.getValue(1200);
				switch (singLevel) {
				case 1:
					switch (l) {
					case 1:
						successRate = 9500;
						break;
					case 2:
						successRate = 8000;
						break;
					case 3:
						successRate = 7000;
						break;
					default:
						successRate = 10000;
						break;
					}
					break;
				case 2:
					switch (l) {
					case 1:
						successRate = 8500;
						break;
					case 2:
						successRate = 7000;
						break;
					case 3:
						break;
					default:
						successRate = 10000;
						break;
					}
					break;
				case 3:
					switch (l) {
					case 1:
						successRate = 7500;
						break;
					case 2:
						break;
					case 3:
						successRate = 5000;
						break;
					default:
						successRate = 10000;
						break;
					}
					break;
				case 4:
					switch (l) {
					case 1:
						successRate = 5000;
						break;
					case 2:
						successRate = 4000;
						break;
					case 3:
						successRate = 3000;
						break;
					default:
						successRate = 10000;
						break;
					}
					break;
				default:
					successRate = 10000;
					break;
				}

				// 能力値により成功率を補正する。
				if (successRate < 10000) {
					// Only rates below 10000 get the bonus: each point of cap 131 above 3 adds
					// 100. Example: singLevel 2 with l 1 gives 8500, and a cap of 8 adds 500 for
					// 9000. The rate may end above 10000.
					final int sp = actor.getCappedValue(131) - 3;
					if (sp > 0) {
						successRate += sp * 100;
					}
				}
				success = GlContext.randomInt(1, 10000) <= successRate;
			}
		} else {
			success = false;
		}
		return success;
	}

	/** 値にランダムな揺らぎを加える。 */
	private static int applyRandomVariance(final int x) {
		// The offset is drawn by randomInt(0, x / 16 + 1), and its sign comes from the parity of a
		// second draw. Example: x = 160 draws from randomInt(0, 11), so the result moves by at
		// most about 11 points either way.
		final int zeroBase = GlContext.randomInt(0, x / 16 + 1);
		final boolean minus = GlContext.randomInt(1, 100) % 2 == 0;
		return (minus ? -zeroBase : zeroBase) + x;
	}

	/** 攻撃のヒット種別を決定する。 */
	private static int selectHitType(final Actor actor, final Actor target, final SkillData order) {
		// Returns -1 for a miss, or hit type 1, 2 or 3. In calcPhysicalDamage, type 1 takes the
		// maximum dice and type 3 takes dice[0]. tough is set by the actor's effect 800 or 10004,
		// the skill's flag 3 or the target's effect 1, and it blocks type 3 and several miss
		// outcomes.
		int roll = 0;
		int hit = 1;
		boolean tough = actor.hasEffect(800);
		if (actor.hasEffect(10004)) {
			tough = true;
		}
		if (order.hasFlag(3)) {
			tough = true;
		}
		if (target.hasEffect(1)) {
			tough = true;
		}

		// 攻撃側の命中値を計算する。
		final int[] param = actor.getStatValues();
		final int autoHit = actor.getCappedValue(135);
		final int evasionRate = actor.getCappedValue(134);
		// Example: caps 135 and 134 of 20 and 10, a draw of 4 and effect 500 of 0 sum to 34; a
		// value 208 of 5 scales that by 110 percent to 37, before calcCritBonus is added. The
		// defender uses cap 135 twice, with effect 501 and value 209.
		int directHit = (autoHit + evasionRate + GlContext.randomInt(0, evasionRate)
				+ actor.getEffectValue(500)) * ((actor.getValue(208) << 1) + 100) / 100;
		if (directHit <= 0) {
			directHit = 0;
		}
		directHit += order.calcCritBonus(param);

		// 防御側の回避値を計算する。
		final int lucky = target.getCappedValue(135);
		int enemyHit = (lucky + lucky + GlContext.randomInt(0, lucky)
				+ target.getEffectValue(501)) * ((target.getValue(209) << 1) + 100) / 100;
		if (enemyHit <= 0) {
			enemyHit = 0;
		}

		// The status checks run in order, and each draws its own roll. Unless tough, the actor's
		// effect 3 misses at 600 or below and effect 5 at 200 or below. The target's effect 5
		// returns type 1 at 500 or below, and target effects 3 and 4 can make the blow tough.
		if (actor.hasEffect(3) && !tough) {
			roll = GlContext.randomInt(1, 1000);
			if (roll <= 600) {
				return -1;
			}
		}
		if (actor.hasEffect(5) && !tough) {
			roll = GlContext.randomInt(1, 1000);
			if (roll <= 200) {
				return -1;
			}
		}
		if (target.hasEffect(5)) {
			roll = GlContext.randomInt(1, 1000);
			if (roll <= 500) {
				return hit;
			}
		}
		if (target.hasEffect(3)) {
			roll = GlContext.randomInt(1, 1000);
			if (roll <= 500) {
				tough = true;
			}
		}
		if (target.hasEffect(4)) {
			roll = GlContext.randomInt(1, 1000);
			if (roll <= 250) {
				tough = true;
			}
		}

		// 命中値と回避値の比率によってヒット種別を決定する。
		final int distanceRate = actor.getCappedValue(134);
		// The bands compare directHit with enemyHit at 150, 100 and 75 percent. In the top two
		// bands, a draw at or below the seed leaves type 1. The top seed is cap 134 times 10 plus
		// 100, capped at 400 (15 gives 250); the second seed is cap 134 plus 10, capped at 50.
		if (directHit * 100 >= enemyHit * 150) {
			int seed = distanceRate * 10 + 100;
			if (seed >= 400) {
				seed = 400;
			}
			if (GlContext.randomInt(1, 1000) > seed) {
				hit = tough ? 2 : GlContext.randomInt(1, 1000) <= 980 ? 2 : 3;
			}
		} else if (directHit * 100 >= enemyHit * 100) {
			int seed = distanceRate + 10;
			if (seed >= 50) {
				seed = 50;
			}
			if (GlContext.randomInt(1, 1000) > seed) {
				hit = tough ? 2 : GlContext.randomInt(1, 1000) <= 980 ? 2 : 3;
			}
		} else if (directHit * 100 >= enemyHit * 75) {
			if (tough) {
				int seed = distanceRate + 10;
				if (seed >= 50) {
					seed = 50;
				}
				if (GlContext.randomInt(1, 1000) > seed) {
					hit = 2;
				}
			} else {
				// In the 75 percent band, a non-tough GameSession never misses, while other actors
				// miss on draws above 900.
				final int next = GlContext.randomInt(1, 1000);
				if (actor instanceof GameSession) {
					hit = next <= 900 ? 2 : 3;
				} else {
					hit = next <= 600 ? 2 : next <= 900 ? 3 : -1;
				}
			}
		} else {
			roll = GlContext.randomInt(1, 1000);
			// Below 75 percent a tough blow always lands as type 2. Otherwise GameSession actors
			// land type 2 up to 100 and type 3 up to 500, other actors land them up to 50 and 200,
			// and the rest miss.
			if (tough) {
				hit = 2;
			} else if (actor instanceof GameSession) {
				// This band draws its own roll, independent of the status checks.
				hit = roll <= 100 ? 2 : roll <= 500 ? 3 : -1;
			} else {
				hit = roll <= 50 ? 2 : roll <= 200 ? 3 : -1;
			}
		}
		return hit;
	}

	/** 立ち絵位置に状態回復エフェクトを反映する。 */
	private static void playStatusEffect(final EffectManager sink,
			final Actor actor, final float value, final boolean bomb) {
		// Always shows sprite 34 at the actor's position; value and bomb are not forwarded.
		sink.prependSprite(34, actor.getPosition(), 0.0F, true);
	}

	/** ダメージログを表示する。 */
	private static void applyDamageLog(final EffectManager sink,
			final Actor actor, final int value) {
		// Works like applyDamage with hit type 2: it always writes the hit-2 line, uses lastDamage
		// in the text and value for the sprite, then calls onPress.
		final String msg = ResourceHelper.formatStringAndInt(
				R.string.battle_log_damage_target, actor.getName(), lastDamage);
		messageLog.append(msg);
		detailLog.append(ResourceHelper.getStringWithArg(
				R.string.battle_log_hit_2, actor.getName()));
		detailLog.append(ResourceHelper.getString(R.string.line_break));
		detailLog.append(ResourceHelper.formatStringInt(
				R.string.battle_log_damage, lastDamage));
		playDamageEffect(sink, actor, value, 0.0F, true);
		actor.onPress();
	}

	/** 立ち絵位置に効果エフェクトを反映する。 */
	private static void playEffectWithValue(final EffectManager sink,
			final Actor actor, final int value, final float power,
			final boolean bomb) {
		// Forwards value as the sprite id and power as given; bomb is replaced by true.
		sink.prependSprite(value, actor.getPosition(), power, true);
	}

	/** 戦闘行動を完了状態にする。 */
	public static boolean isActionDone() {
		// Set by codes 1500 to 1502 and cleared by resetState at the start of each performAction
		// or performAfterEffect, so it reflects only the latest action.
		return actionDone;
	}

	/** 回復する（蘇生を伴う）。 */
	private static boolean applyBaseAttack(final EffectManager sink,
			final Actor actor) {
		// Heals by the target's own value 110 with resurrect on, so the amount depends only on the
		// target.
		return applyHeal(sink, actor, actor.getValue(110), true);
	}

	/** 対象の能力値の一定割合を回復する（蘇生を伴う）。 */
	private static boolean applyPercentDamage(final EffectManager sink, final Actor actor, final Actor target, final SkillData order) {
		final int power = order.calcRadius(actor.getStatValues());
		final int powerType = order.getValue(110);
		// The percent is clamped to 10..100 and applied to the target's value 110. Example: skill
		// 100 and power 150 give 150, capped at 100, so all of value 110 is healed; power 5 gives
		// 5, raised to 10 percent.
		int heal = actor.getSkillValue(powerType == -2 ? actor.getAttack() : powerType) * power / 100;
		if (heal > 100) {
			heal = 100;
		}
		heal = (heal < 10 ? 10 : heal) * target.getValue(110) / 100;
		return applyHeal(sink, target, applyRandomVariance(heal), true);
	}

	/** 状態異常を付与する。 */
	private static boolean applyTimedStatus(final EffectManager sink,
			final Actor actor, final Actor target, final SkillData order,
			final int elementId, final int paramId, final int resistId,
			final int status, final String gain) {
		// Uses the same check and effect as applyTimedBuff, but shows the sprite at power 0.0F and
		// calls onPress on success. On failure it shows the miss particle and logs the miss.
		// Returns whether the effect landed.
		boolean result = true;
		final int[] param = actor.getStatValues();
		if (applyStatEffectCheck(target, resistId, order.calcDelay(param))) {
			final int powerValue = order.calcRadius(param);
			final int turnValue = order.calcRandomBonus(param);
			applyStatEffect(target, elementId, 0, powerValue,
					turnValue);
			playEffectWithValue(sink, target, status, 0.0F, true);
			if (gain != null) {
				messageLog.append(gain);
				detailLog.append(gain);
			}
			target.onPress();
		} else {
			playHitEffect(sink, target, 0.0F, true);
			final String msg = ResourceHelper
					.getString(R.string.battle_log_miss);
			messageLog.append(msg);
			detailLog.append(msg);
			result = false;
		}
		return result;
	}

	/** 行動が成功したかを判定する。 */
	private static boolean rollAccuracy(final Actor actor, final SkillData order) {
		// calcDelay of the actor's stats is used as a percent against randomInt(1, 100). It is the
		// same rate that applyStatEffectCheck reduces by resistance.
		final int successRate = order.calcDelay(actor.getStatValues());
		return GlContext.randomInt(1, 100) <= successRate;
	}

	/** アクション直後の状態を設定する。 */
	private static void resetState() {
		// Called together with clearLogs at the start of performAction and performAfterEffect.
		lastDamage = 0;
		actionDone = false;
	}

	/** 身体系の状態異常をリセットする。 */
	private static boolean removeBadStateBody(final EffectManager sink, final Actor actor) {
		// Removes effects 2, 3 and 4. The sprite and log need a non-null sink and at least one
		// removal.
		boolean removed = false;
		if (actor.hasEffect(2)) {
			actor.removeEffect(2);
			removed = true;
		}
		if (actor.hasEffect(3)) {
			actor.removeEffect(3);
			removed = true;
		}
		if (actor.hasEffect(4)) {
			actor.removeEffect(4);
			removed = true;
		}
		if (sink != null && removed) {
			playStatusEffect(sink, actor, 0.0F, true);
			final String msg = ResourceHelper.getStringWithArg(
					R.string.battle_log_remove_body_bad_state, actor.getName());
			messageLog.append(msg);
			detailLog.append(msg);
		}
		return removed;
	}

	/** 耐性判定に成功した場合、行動完了フラグを立てる。 */
	private static boolean rollEvasionFlag(final Actor actor, final Actor target, final SkillData order) {
		// Checks against resist value 508. It only ever sets actionDone, so after resetState a
		// failed check returns false.
		if (applyStatEffectCheck(target, 508, order.calcDelay(actor.getStatValues()))) {
			actionDone = true;
		}
		return actionDone;
	}

	/** 戦闘ログをクリアする。 */
	private static void clearLogs() {
		// setLength(0) empties the shared buffers in place, so later appends start fresh.
		messageLog.setLength(0);
		detailLog.setLength(0);
	}

	/** 精神系の状態異常をリセットする。 */
	private static boolean removeBadStateMind(final EffectManager sink, final Actor actor) {
		// Removes effects 5, 6 and 7; removing 7 also sets flag 11 on the actor.
		boolean removed = false;
		if (actor.hasEffect(5)) {
			actor.removeEffect(5);
			removed = true;
		}
		if (actor.hasEffect(6)) {
			actor.removeEffect(6);
			removed = true;
		}
		if (actor.hasEffect(7)) {
			actor.removeEffect(7);
			actor.setFlag(11);
			removed = true;
		}
		if (sink != null && removed) {
			playStatusEffect(sink, actor, 0.0F, true);
			final String msg = ResourceHelper.getStringWithArg(
					R.string.battle_log_remove_mind_bad_state, actor.getName());
			messageLog.append(msg);
			detailLog.append(msg);
		}
		return removed;
	}

	/** すべての状態異常をリセットする。 */
	private static boolean removeAllBadStates(final EffectManager sink,
			final Actor actor) {
		// Combines the body and mind removals, flag 11 for effect 7 included, with a single sprite
		// and message.
		boolean removed = false;
		if (actor.hasEffect(2)) {
			actor.removeEffect(2);
			removed = true;
		}
		if (actor.hasEffect(3)) {
			actor.removeEffect(3);
			removed = true;
		}
		if (actor.hasEffect(4)) {
			actor.removeEffect(4);
			removed = true;
		}
		if (actor.hasEffect(5)) {
			actor.removeEffect(5);
			removed = true;
		}
		if (actor.hasEffect(6)) {
			actor.removeEffect(6);
			removed = true;
		}
		if (actor.hasEffect(7)) {
			actor.removeEffect(7);
			actor.setFlag(11);
			removed = true;
		}
		if (sink != null && removed) {
			playStatusEffect(sink, actor, 0.0F, true);
			final String msg = ResourceHelper.getStringWithArg(
					R.string.battle_log_remove_all_bad_state, actor.getName());
			messageLog.append(msg);
			detailLog.append(msg);
		}
		return removed;
	}

	/** 攻撃がミスした時の処理を記述する。 */
	private static void applyMiss(final EffectManager sink, final Actor actor) {
		// Logs the miss text to both logs and shows the particle; unlike the damage paths, it does
		// not call onPress.
		final String msg = ResourceHelper
				.getString(R.string.battle_log_miss);
		messageLog.append(msg);
		detailLog.append(msg);
		playHitEffect(sink, actor, 0.0F, true);
	}

}
