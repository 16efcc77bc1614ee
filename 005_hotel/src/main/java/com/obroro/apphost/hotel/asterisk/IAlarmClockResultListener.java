package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.enums.EAlarmStatus;

/**
 * Listener que conecta os eventos de alarme do asterisk com a aplicação.
 *
 */
public interface IAlarmClockResultListener {

    /**
     * Roomphone nao foi atendido ou esta ocupado
     *
     * @param alarmClockId
     * @param status
     */
    void onNotAnswered(Long alarmClockId, EAlarmStatus status);

    /**
     * Called when a wake-up call's channel hangs up in state "Up", meaning the room phone
     * answered.
     */
    void onAnswered(Long alarmClockId);
}
