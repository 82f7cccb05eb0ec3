/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvovan.net;

public class UpLoadMuiltImage {
}
