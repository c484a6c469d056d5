/*
 * Stand-in for the zip file reader of Google Play's APK expansion library, which no registry
 * serves. The app only declares a field of this type, so the type is all that stands here.
 */
package com.android.vending.expansion.zipfile;

/**
 * Has no members, unlike the real reader, which opens entries of expansion zip files.
 */
public class ZipResourceFile
{
}
