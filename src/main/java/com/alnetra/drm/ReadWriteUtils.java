/*
 * Reads and writes single values in the big-endian binary form of DataInputStream and
 * DataOutputStream, wrapping the given stream anew on each call. Values carry no tags, so a reader
 * must call the Read methods in the same order as the matching Write calls.
 */
package com.alnetra.drm;

import android.text.format.Time;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the values of the model and trial counter files. A file that ends before the
 * value throws EOFException.
 */
public class ReadWriteUtils {

	public static int ReadIntL(InputStream aStream) throws IOException {
		// Reads exactly four bytes, so the stream is left at the next value.
		return new DataInputStream(aStream).readInt();
	}

	public static void WriteIntL(OutputStream aStream, int aValue) throws IOException {
		new DataOutputStream(aStream).writeInt(aValue);
	}

	public static String ReadStringL(InputStream aStream) throws IOException {
		// Reads a two-byte length, then that many bytes of modified UTF-8.
		return new DataInputStream(aStream).readUTF();
	}

	public static void WriteStringL(OutputStream aStream, String aValue) throws IOException {
		// A string whose encoding passes 65535 bytes throws UTFDataFormatException.
		new DataOutputStream(aStream).writeUTF(aValue);
	}

	public static Time ReadTimeL(InputStream aStream) throws IOException {
		Time time = new Time();
		// The time is stored as eight bytes of milliseconds since the epoch and is read back into
		// a Time in the default zone.
		time.set(new DataInputStream(aStream).readLong());
		return time;
	}

	public static void WriteTimeL(OutputStream aStream, Time aTime) throws IOException {
		new DataOutputStream(aStream).writeLong(aTime.toMillis(false));
	}

}
