/*
 * Keeps one SynergyClient per repository URL and, as a Mylyn repository listener, drops the cached
 * client when a repository with that URL is added, removed or has its settings changed, so the
 * next getClient builds a new one. All methods that touch the map are synchronized.
 */
package com.torlavex.synergy.integration.mylyn.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mylyn.tasks.core.IRepositoryListener;
import org.eclipse.mylyn.tasks.core.TaskRepository;

/**
 * Holds onto Synergy repository clients. We have one client per
 * repository.
 * 
 */
public class SynergyClientManager implements IRepositoryListener {

	private Map<String, SynergyClient> clientByUrl = new HashMap<String, SynergyClient>();

	/**
	 * Creates the client on first request for a URL; later calls with that URL return the same
	 * instance until a listener event removes it.
	 */
	public synchronized SynergyClient getClient(TaskRepository taskRepository) {
		SynergyClient client = clientByUrl.get(taskRepository.getRepositoryUrl());
		if (client == null) {
			client = new SynergyClient();
			clientByUrl.put(taskRepository.getRepositoryUrl(), client);
		}
		return client;
	}

	public void repositoriesRead() {
	}

	public synchronized void repositoryAdded(TaskRepository repository) {
		clientByUrl.remove(repository.getRepositoryUrl());
	}

	public synchronized void repositoryRemoved(TaskRepository repository) {
		clientByUrl.remove(repository.getRepositoryUrl());
	}

	public synchronized void repositorySettingsChanged(TaskRepository repository) {
		clientByUrl.remove(repository.getRepositoryUrl());
	}

	public void repositoryUrlChanged(TaskRepository repository, String oldUrl) {
	}

}
