/*
 * Holds a status flag that starts false and has only a getter.
 */
package com.alvirix.apps.android.model;

public class Token {

    private boolean status = false;


    public boolean getStatus(){

        return status;
    }
}
