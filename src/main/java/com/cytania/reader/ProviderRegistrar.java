package com.cytania.reader;

/**
 * Stand-in for the maker's provider registrar, the class ReaderFactory installs:
 * it registers nothing and holds no licence and no key.
 */
public class ProviderRegistrar {
}
