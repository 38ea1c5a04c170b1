/*
 * Empty subclass of AndroidX FileProvider; adds no behavior of its own.
 */
package com.renvimex.io.view;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
