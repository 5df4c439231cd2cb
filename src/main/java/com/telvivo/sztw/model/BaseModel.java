/*
 * Common base that gives subclasses Serializable and Cloneable with one fixed serialVersionUID.
 */
package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * Model基类
 */
public class BaseModel implements Serializable,Cloneable {

    private static final long serialVersionUID = 8162436250378587953L;

}
