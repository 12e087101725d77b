package com.belvinor.qrcode;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera (a device can't be had here): its preview frame is the grey-scale
 * binary PGM image "camera_frame.pgm" in the app's files folder, which the run or test puts there.
 * The frame's bytes are its luminance, as the Y plane of a camera's YUV preview.
 */
public class CameraManager {

	public static final String FRAME_FILE = "camera_frame.pgm";

	private final File frameFile;
	private int width, height;

	public CameraManager(Context context) {
		frameFile = new File(context.getFilesDir(), FRAME_FILE);
	}

	/** The luminance of the current frame, width × height bytes; null if the camera has no frame. */
	public byte[] getPreviewFrame() {
		try (DataInputStream in = new DataInputStream(new FileInputStream(frameFile))) {
			String[] header = new String[4];
			for (int i = 0; i < 4; i++) {
				StringBuilder token = new StringBuilder();
				for (int c = in.read(); c != -1 && !Character.isWhitespace(c); c = in.read()) {
					token.append((char) c);
				}
				header[i] = token.toString();
			}
			if (!"P5".equals(header[0])) {
				return null;
			}
			width = Integer.parseInt(header[1]);
			height = Integer.parseInt(header[2]);
			byte[] frame = new byte[width * height];
			in.readFully(frame);
			return frame;
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
