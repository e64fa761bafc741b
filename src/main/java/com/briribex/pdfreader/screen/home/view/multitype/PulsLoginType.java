/*
 * Holds the two activity classes that PulsLoginMultiHolder launches from its login and register
 * text views.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class PulsLoginType extends MultiType {

    public Class<?> login;
    public Class<?> register;

    public PulsLoginType(Class<?> login, Class<?> register) {
        this.login = login;
        this.register = register;
    }
}
