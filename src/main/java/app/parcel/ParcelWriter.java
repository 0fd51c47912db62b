/*
 * Writes fields into an Android Parcel in a tagged layout in which each field begins with an int
 * whose low 16 bits hold the field id. Fixed-size values put their byte size (4 or 8) in the high
 * 16 bits. Variable-size values put 0xffff there, reserve a length int, write the data, then go
 * back and fill in the length. A null field with hasValue true writes a header of size 0; with
 * hasValue false it writes nothing. Objects are framed by beginObjectHeader and endObjectHeader.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter
{
	/**
	 * Returns the position after the reserved length; the caller must pass it to endObjectHeader
	 * after writing every field.
	 */
	public static int beginObjectHeader(Parcel parcel)
	{
		return writeSizeHeader(parcel, 0x4f45);
	}

	public static void endObjectHeader(Parcel parcel, int start)
	{
		patchSizeHeader(parcel, start);
	}

	public static void writeBoolean(Parcel parcel, int id, boolean field)
	{
		writeTypeHeader(parcel, id, 0x4);
		// Booleans take a full 4-byte int, 0 or 1, to match the size of 4 in the header.
		parcel.writeInt(!field ? 0x0 : 0x1);
	}

	public static void writeBundle(Parcel parcel, int id, Bundle field, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			parcel.writeBundle(field);

			patchSizeHeader(parcel, start);
		}
	}

	public static void writeBinder(Parcel parcel, int id, IBinder field, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			parcel.writeStrongBinder(field);

			patchSizeHeader(parcel, start);
		}
	}

	/**
	 * Example: id 3 and value 7 write the header 0x00040003 (3 | 4 << 16), then 7.
	 */
	public static void writeInt(Parcel parcel, int id, int value)
	{
		writeTypeHeader(parcel, id, 0x4);
		parcel.writeInt(value);
	}

	public static void writeIntArray(Parcel parcel, int id, int[] field, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			parcel.writeIntArray(field);

			patchSizeHeader(parcel, start);
		}
	}

	public static void writeLong(Parcel parcel, int id, long value)
	{
		writeTypeHeader(parcel, id, 0x8);
		parcel.writeLong(value);
	}

	public static void writeParcelable(Parcel parcel, int id, Parcelable field, int flags, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			field.writeToParcel(parcel, flags);

			patchSizeHeader(parcel, start);
		}
	}

	public static void writeString(Parcel parcel, int id, String field, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			parcel.writeString(field);

			patchSizeHeader(parcel, start);
		}
	}

	public static void writeStringList(Parcel parcel, int id, List<String> list, boolean hasValue)
	{
		if (list == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);

			parcel.writeStringList(list);

			patchSizeHeader(parcel, start);
		}
	}

	/**
	 * Writes the element count, then for each element either 0 for null or a length-prefixed
	 * nested object written with the given flags.
	 */
	public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] field, int flags, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);
			int size = field.length;

			parcel.writeInt(size);

			for (int i = 0; i < size; i++)
			{
				Parcelable parcelable = field[i];

				if (parcelable == null)
				{
					parcel.writeInt(0x0);
				}
				else
				{
					writeNestedParcelable(parcel, parcelable, flags);
				}
			}

			patchSizeHeader(parcel, start);
		}
	}

	public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> field, boolean hasValue)
	{
		if (field == null)
		{
			if (hasValue)
			{
				writeTypeHeader(parcel, id, 0x0);
			}
		}
		else
		{
			int start = writeSizeHeader(parcel, id);
			int size = field.size();

			parcel.writeInt(size);

			for (int i = 0; i < size; i++)
			{
				Parcelable parcelable = field.get(i);

				if (parcelable == null)
				{
					parcel.writeInt(0x0);
				}
				else
				{
					// Unlike the array form, list elements are always written with flags 0.
					writeNestedParcelable(parcel, parcelable, 0x0);
				}
			}

			patchSizeHeader(parcel, start);
		}
	}

	/**
	 * Example: id 3 writes 0xffff0003, then a 0 placeholder. The id must fit in 16 bits, or it
	 * overlaps the marker bits.
	 */
	private static int writeSizeHeader(Parcel parcel, int id)
	{
		parcel.writeInt(0xffff0000 | id);

		// Save space for size of field:
		parcel.writeInt(0x0);

		return parcel.dataPosition();
	}

	private static void patchSizeHeader(Parcel parcel, int start)
	{
		int end = parcel.dataPosition();

		// start - 4 is the placeholder's position; the length written counts only the bytes after
		// it, not the header or the placeholder.
		parcel.setDataPosition(start - 0x4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	private static void writeTypeHeader(Parcel parcel, int id, int size)
	{
		parcel.writeInt(id | (size << 0x10));
	}

	/**
	 * Writes a placeholder 1, the object, then overwrites the placeholder with the object's byte
	 * length and moves back to the end.
	 */
	private static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T parcelable, int flags)
	{
		int start = parcel.dataPosition();
		parcel.writeInt(0x1);
		int objectStart = parcel.dataPosition();
		parcelable.writeToParcel(parcel, flags);
		int end = parcel.dataPosition();
		parcel.setDataPosition(start);
		parcel.writeInt(end - objectStart);
		parcel.setDataPosition(end);
	}
}
