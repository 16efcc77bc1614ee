/*
 * Stand-in for the maker's Asterisk manager library (com.obroro.asterisk): the AMI operations a
 * program can call on a connection.
 */
package com.obroro.asterisk.started;

import com.obroro.asterisk.entity.JChannelCount;
import com.obroro.asterisk.entity.JRegistration;

import java.io.IOException;
import java.util.List;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.TimeoutException;

public interface IConnectAsterisk {

    void connect(String app);

    void login() throws IOException, AuthenticationFailedException, TimeoutException;

    void disconnect();

    void restart() throws IOException, TimeoutException;

    void reloadModule(String module) throws IOException, TimeoutException;

    void pjsipSendRegister(String registration) throws IOException, TimeoutException;

    void pjsipSendUnregister(String registration) throws IOException, TimeoutException;

    List<JRegistration> pjsipShowRegistrations() throws IOException, TimeoutException;

    JChannelCount coreShowChannelsCount() throws IOException, TimeoutException;
}
