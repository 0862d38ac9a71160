/*
 * Stand-in (stubs/synergy), not the CM product: told when the client's current task changes.
 */
package com.torlavex.cm.ccm_client.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CcmClientTaskEventListener extends Remote {
	void currentTaskChanged(Object task) throws RemoteException;

	void currentTaskCleared() throws RemoteException;
}
