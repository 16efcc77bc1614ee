/*
 * Callback types that JIsionConnection uses as keys. A subscriber registers one implementation per
 * event interface, and the connection calls action with that event's payload. Version, call-record
 * and extension-sync events carry typed data.
 */
package com.obroro.apphost.ision;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JExtension;

import java.util.Set;

public interface IIsion {

	interface IsionEvent<T> {

		void action(T t);

	}

	interface VersionRequestListener extends IsionEvent<String> {
	}

	interface CDRReceivedListener extends IsionEvent<JCDR> {
	}

	interface SyncExtensions extends IsionEvent<Set<JExtension>> {
	}

	/**
	 * These listeners extend the raw IsionEvent. When the connection fires them, it calls only
	 * action and never the extra on… method.
	 */
	interface NotifyRecordingListener extends IsionEvent {

	    void onNotifyRecording(Object data);
    }
	
	interface PersonalSettingsListener extends IsionEvent{

	    void onPersonalSettings(Object data);
    }
	
	interface AssociatedExtensionListener extends IsionEvent{

	    void onAssociatedExtension(Object data);
    }
	
	interface AlarmHotelLogListener extends IsionEvent{

	    void onAlarmHotelLog(Object data);
    }
	
	interface CheckLicIsionListener extends IsionEvent{

	    void onCheckLicIsion(Object data);
    }
	
	interface ExtensionAlarmListener extends IsionEvent{

	    void onExtensionAlarm(Object data);
	}

}
