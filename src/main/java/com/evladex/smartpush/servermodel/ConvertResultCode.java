/*
 * Declares a class with no fields or methods.
 */
package com.evladex.smartpush.servermodel;

public class ConvertResultCode {
}
