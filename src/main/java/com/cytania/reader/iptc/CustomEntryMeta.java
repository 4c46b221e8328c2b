package com.cytania.reader.iptc;

/**
 * A source of dataset metas that IPTCEntryMeta asks before its own table.
 */
interface CustomEntryMeta {
    /**
     * @return the meta of that name, or null
     */
    IPTCEntryMeta findEntry(String name);

    /**
     * @return the meta of that record and dataset, or null
     */
    IPTCEntryMeta findEntry(int record, int field);
}
