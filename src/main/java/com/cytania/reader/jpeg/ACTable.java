package com.cytania.reader.jpeg;

/**
 * The type of HuffmanTable's unused acTable field; nothing else refers to it.
 */
class ACTable {
}
