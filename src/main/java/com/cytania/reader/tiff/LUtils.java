package com.cytania.reader.tiff;

import com.cytania.reader.LicenseProvider;
import com.cytania.reader.LicenseType;

import java.io.IOException;

/**
 * Licence stand-in (gaps decision 4) for the TIFF file operations: it holds no licence and no key. There is only
 * the unlicensed type, so check() always throws.
 */
class LUtils {

	static void check() throws IOException {
		// Any other type passes. The exception's message is the type's string.
		if (LicenseProvider.getLicenseType() == LicenseType.UNLICENSED) {
			throw new IOException(LicenseType.UNLICENSED.toString());
		}
	}
}
