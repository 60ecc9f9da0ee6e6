/*
 * Chooses one ringtone handler for the device on first use and forwards every RingUriSetter and
 * RingInfoFetcher call to it unchanged. Optional dual-ring features are reported by testing
 * whether that handler also implements the matching capability interface.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.soldaren.tools.os.OsUtil;

class RingtoneHandlerDispatcher implements RingUriSetter, RingInfoFetcher {
	private final BaseRingtoneHandler handler;

	/**
	 * The holder class is initialized on the first call, so the handler is chosen once and only
	 * when needed. JVM class initialization keeps it to a single instance even when several
	 * threads make the first call at once.
	 */
	static RingtoneHandlerDispatcher getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Returns false unless the handler implements the capability interface and reports the feature
	 * as enabled for this context. isDuoRingtoneEnable follows the same rule.
	 */
	boolean isDuoMessageRingEnable(@NonNull Context context) {
		return this.handler instanceof IDuoMessageRingSetter
			&& ((IDuoMessageRingSetter) this.handler).duoMessageRingEnable(context);
	}

	boolean isDuoRingtoneEnable(@NonNull Context context) {
		return this.handler instanceof IDuoRingtoneSetter
			&& ((IDuoRingtoneSetter) this.handler).duoRingtoneEnable(context);
	}

	/**
	 * Each override below passes its arguments through and returns the handler's result.
	 */
	@Override
	public RingInfo fetchAlarmRingInfo(@NonNull Context context) {
		return this.handler.fetchAlarmRingInfo(context);
	}

	@Override
	public RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
		return this.handler.fetchMessageRingInfo(simId,context);
	}

	@Override
	public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
		return this.handler.fetchRingtoneInfo(simId,context);
	}

	@Override
	public boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri uri) {
		return this.handler.setAlarmRingUri(context, uri);
	}

	@Override
	public boolean setAllRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String title, String artistName) {
		return this.handler.setAllRingUri(context, uri, title, artistName);
	}

	@Override
	public boolean setMessageRingUri(int simId, @NonNull Context context, @NonNull Uri uri, @NonNull String title, String artistName) {
		return this.handler.setMessageRingUri(simId, context, uri, title, artistName);
	}

	@Override
	public boolean setRingUriByContactId(@NonNull Context context, String contactId, @NonNull Uri uri) {
		return this.handler.setRingUriByContactId(context, contactId, uri);
	}

	@Override
	public boolean setRingtoneUri(int simId, @NonNull Context context, @NonNull Uri uri, @NonNull String title, String artistName) {
		return this.handler.setRingtoneUri(simId, context, uri, title, artistName);
	}

	/**
	 * The device checks run in this order and the first match wins; a device that matches none
	 * gets BaseRingtoneHandler. The field is final, so the choice holds for as long as the
	 * instance lives.
	 */
	private RingtoneHandlerDispatcher() {
		if (OsUtil.isOppo()) {
			this.handler = new OppoRingtoneHandler();
		} else if (OsUtil.isHuawei()) {
			this.handler = new HuaweiRingtoneHandler();
		} else if (OsUtil.isXiaomi()) {
			this.handler = new XiaomiRingtoneHandler();
		} else if (OsUtil.isVivo()) {
			this.handler = new VivoRingtoneHandler();
		} else if (OsUtil.isSamsung()) {
			this.handler = new SamsungRingtoneHandler();
		} else if (OsUtil.isTcl()) {
			this.handler = new TclRingtoneHandler();
		} else if (OsUtil.isQiku()) {
			this.handler = new QikuRingtoneHandler();
		} else if (OsUtil.isMeizu()) {
			this.handler = new MeizuRingtoneHandler();
		} else if (OsUtil.isGionee()) {
			this.handler = new GioneeRingtoneHandler();
		} else {
			this.handler = new BaseRingtoneHandler();
		}
	}

	private static class SingletonHolder {
		private static RingtoneHandlerDispatcher instance = new RingtoneHandlerDispatcher();
	}
}
