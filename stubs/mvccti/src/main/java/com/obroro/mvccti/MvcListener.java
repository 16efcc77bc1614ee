// Stand-in for the Ision CTI library (com.obroro.mvccti): connection and login callbacks of MvcCti.
package com.obroro.mvccti;

public interface MvcListener {

	void connected();

	void disconnected();

	void logged();

	void nonLogged();
}
