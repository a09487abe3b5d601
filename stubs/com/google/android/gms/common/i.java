// Stand-in for one of the two Play services exceptions that AdvertisingIdClient declares.
package com.google.android.gms.common;

public class i extends Exception {
}
