/*
 * Callbacks through which IMConnection and its client handlers report an open result, with a null
 * exception on success, or a lost connection.
 */
package com.lannofen.life.chat;

public interface ConnectionListener {
    void onOpenResult(IMConnection connection, Exception e);
    void onConnectionLost(IMConnection connection);
}
