package se.telrivio.cronus;

import androidx.core.content.FileProvider;

/**
 * GenericFileProvider for exposing files.
 *
 * @see androidx.core.content.FileProvider
 */
public class GenericFileProvider extends FileProvider {

}
