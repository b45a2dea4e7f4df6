/*
 * Empty subclass of the androidx FileProvider; it adds no behaviour and only gives the provider
 * its own class.
 */
package com.galrorex.wellwebview;

import androidx.core.content.FileProvider;

public class WellFileProvider extends FileProvider
{
}
