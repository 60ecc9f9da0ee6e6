/*
 * Subclasses FileProvider without adding any behavior, so the app gets its own provider class.
 */
package com.soldaren.common.engine;

import androidx.core.content.FileProvider;

public class CommonFileProvider extends FileProvider {
}
