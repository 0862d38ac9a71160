/*
 * Stand-in (stubs/synergy), not the CM product: told when a client dialog has done its work.
 */
package com.torlavex.cm.ccm_client.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CompletionNotifier extends Remote {
	void completed(Object result) throws RemoteException;
}
