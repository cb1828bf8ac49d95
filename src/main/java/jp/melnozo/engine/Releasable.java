/*
 * Declares a single release method for objects that free their resources on request.
 */
package jp.melnozo.engine;

public interface Releasable {
  void release();
}
