/*
 * Reads an input stream to its end in 1 KB chunks and returns the collected bytes decoded as
 * UTF-8.
 */
package net.pelnonor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MRStringUtil
{

	public static String readStream(InputStream input) 
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		
		try 
		{
			for (int length=0;(length = input.read(buffer)) != -1;)
			{
				bytes.write(buffer, 0, length);
			}
		} 
		catch (IOException e) 
		{
			// After a read error, the bytes gathered so far are still decoded and returned. The
			// stream is left open for the caller.
			e.printStackTrace();
		}

		// decoded once, so a character split between two reads stays whole
	 	return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
	}
	
}
