/*
 * Process-wide singleton that forwards listener registration, section lookup and config loading to
 * whatever IServerConfig was passed to init. The instance is created lazily on first use of the
 * nested holder class. init must run before any other call, because delegate starts out null.
 */
package com.soldaren.common.config;

public class ConfigManager implements IServerConfig{
	private IServerConfig delegate;

	public static ConfigManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public void addConfigListener(IConfigListener l) {
		delegate.addConfigListener(l);
	}

	@Override
	public void delConfigListener(IConfigListener l) {
		delegate.delConfigListener(l);
	}

	@Override
	public Object getConfig(String section) {
		return delegate.getConfig(section);
	}

	/**
	 * Installs or replaces the target of every forwarded call.
	 */
	public void init(IServerConfig delegete) {
		delegate = delegete;
	}

	@Override
	public void loadServerConfig() {
		delegate.loadServerConfig();
	}

	private static class InstanceHolder {
		private static final ConfigManager INSTANCE = new ConfigManager();
	}
}
