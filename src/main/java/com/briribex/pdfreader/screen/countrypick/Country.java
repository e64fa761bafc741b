package com.briribex.pdfreader.screen.countrypick;

/**
 * A country for phone numbers: its name, dialling code and flag drawable (0 when there is none).
 */
public class Country {

    public final String name;
    public final int code;
    public final int flag;

    public Country(String name, int code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }
}
