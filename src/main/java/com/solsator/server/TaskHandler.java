/*
 * Contract for dispatcher handlers: execute receives each routed message map, and release is
 * called when the handler is removed or the dispatcher ends.
 */
package com.solsator.server;

import java.util.HashMap;

public interface TaskHandler {

  void release();
  void execute(HashMap<String, Object> message);
}
