/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evladex.remoteshot;

public final class Manifest { 
    public final static class permission {
        public final static String C2D_MESSAGE = "com.evladex.remoteshot.permission.C2D_MESSAGE";
    }
}
