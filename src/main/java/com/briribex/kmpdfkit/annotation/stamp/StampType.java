package com.briribex.kmpdfkit.annotation.stamp;

/**
 * Kind of stamp currently being placed.
 */
public enum StampType {
    NULL, STANDARD, TEXT, IMAGE
}
