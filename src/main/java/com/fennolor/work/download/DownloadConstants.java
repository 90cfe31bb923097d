/*
 * Declares an empty final class with no fields or methods.
 */
package com.fennolor.work.download;

public final class DownloadConstants {
}
