/*
 * Empty subclass of AndroidX FileProvider with no behavior of its own.
 */
package com.renvimex.io.view;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
