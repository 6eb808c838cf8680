/*
 * Keeps a customer's item images as files in <external storage>/<customerId>/images, each named by
 * item id. getImagesDirPath creates and returns that folder, and every other method builds on it.
 * Images arrive as images.zip, which unzipImages extracts and deleteZipFile removes. getImageFile
 * finds an image by id, createImageFile names a new .jpg for an id, and resizeAndOverwrite scales
 * it to 1024 pixels wide. Every public method is synchronized on the class, so they run one at a
 * time, and each catches its own exceptions.
 */
package biz.pridevel.paddysystem.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageStorage {
	
	/**
	 * Class TAG Instance
	 */
	
	private static final String TAG = ImageStorage.class.getSimpleName();
	
	/**
	 * This method returns images directory path
	 * @return
	 */

    public static synchronized String getImagesDirPath(String customerId) {

        ImageStorage.logMethod(TAG + " : getImagesListPath() method");

        // Left empty only when storage is null or an exception is caught. Otherwise the folder is
        // created if it is missing, so callers treat an empty string as no storage.
        String sPath = "";

        try {

            File sdCard = Environment.getExternalStorageDirectory();

            if (sdCard != null) {

                String strPath = sdCard.getAbsolutePath() + File.separator
                        + customerId + File.separator + "images"
                        + File.separator;

                File dir = new File(strPath);

                if (dir.exists()) {

                    sPath = dir.getAbsolutePath();

                } else {

                    // The path is returned even if mkdirs fails, so a non-empty result does not
                    // prove that the folder exists.
                    dir.mkdirs();

                    sPath = dir.getAbsolutePath();

                }

            }

        } catch (Exception e) {

            Log.getStackTraceString(e);

        }

        return sPath;

    }

	/**
	 * This method returns an image file by item identifier
	 * @param id
	 * @return
	 */
	
	public static synchronized File getImageFile(String customerId, String id) {
		
		ImageStorage.logMethod(TAG + " : getImageFile() method");
		
		File file = null;
		
		try {
			
			String sImgDirPath = ImageStorage.getImagesDirPath(customerId);

			if (sImgDirPath != null && !sImgDirPath.equalsIgnoreCase("")) {

				// A .jpg file is preferred. For id 42, the lookup returns 42.jpg if it is present,
				// else 42.png, else null.
				file = new File(sImgDirPath, id + ".jpg");

				if (!file.exists()) {

					file = new File(sImgDirPath, id + ".png");

					if (!file.exists()) {
						
						file = null;
						
					}
					
				}

			}
				
		} catch (Exception e) {
			
			Log.getStackTraceString(e);
			
		}
			
		return file;
		
	}

	/**
	 * This method deletes Images zip file
	 */
	
	public static synchronized void deleteZipFile(String customerId) {

		ImageStorage.logMethod(TAG + " : deleteZipFile() method");

		try {

			String sImgDirPath = ImageStorage.getImagesDirPath(customerId);

			if (sImgDirPath != null && !sImgDirPath.equalsIgnoreCase("")) {

                File imagesZipFile = new File(sImgDirPath, "images.zip");

				if (imagesZipFile.exists()) {

					imagesZipFile.delete();

				}

			}

		} catch (Exception e) {

			Log.getStackTraceString(e);

		}

	}

	/**
	 * This method deletes all images
	 */
	
	public static synchronized void deleteAllImages(String customerId) {
		
		ImageStorage.logMethod(TAG + " : deleteAllImages() method");
		
		try {
			
			String sImgDirPath = ImageStorage.getImagesDirPath(customerId);
			
			if (sImgDirPath != null && !sImgDirPath.equalsIgnoreCase("")) {
				
				File file = new File(sImgDirPath);

				File[] filesInDir = file.listFiles();

				// Only names ending in .jpg, .JPG, .png or .PNG are deleted. images.zip,
				// subfolders and mixed-case names such as a.Jpg are kept.
				for (int i = 0; i < filesInDir.length; i++) {

					File currentFile = filesInDir[i];

					if (currentFile.isFile()
							&& (currentFile.getName().endsWith(".jpg")
							|| currentFile.getName().endsWith(".JPG")
							|| currentFile.getName().endsWith(".png") 
							|| currentFile.getName().endsWith(".PNG"))) {
						
						currentFile.delete();
						
					}

				}

				ImageStorage
				.logMethod(TAG + " : All Images deleted successfully");
				
			}
			
		} catch (Exception e) {
			
			Log.getStackTraceString(e);
			
		}
		
	}

	/**
	 * This method unzips images
	 * @return
	 */
	
	public static synchronized boolean unzipImages(String customerId) {
		
		ImageStorage.logMethod(TAG + " : unzipImages() method");
		
		boolean result = false;
		
		ZipInputStream unzipReader = null;
		
		FileOutputStream out = null;
		
		try {
			
			String sImgDirPath = ImageStorage.getImagesDirPath(customerId);
			
			if (sImgDirPath != null && !sImgDirPath.equalsIgnoreCase("")) {
				
				// A missing images.zip throws here, and the method then returns false without
				// extracting anything.
				FileInputStream is = new FileInputStream(sImgDirPath
						+ File.separator + "images.zip");
				
				unzipReader = new ZipInputStream(is);
				
				ZipEntry ze = null;
				
				// The trailing separator makes the prefix test below reject sibling folders such
				// as images2, as well as entry names like ../x.jpg that resolve outside the
				// folder.
				String canonicalDirPath = new File(sImgDirPath).getCanonicalPath()
						+ File.separator;
				
				while ((ze = unzipReader.getNextEntry()) != null) {
					
					ImageStorage.logMethod(TAG + " : Unzipping "
							+ ze.getName());
					
					// Skip entries that would end up outside the images directory
					
					if (!new File(sImgDirPath, ze.getName()).getCanonicalPath()
							.startsWith(canonicalDirPath)) {
						
						continue;
						
					}
					
					if (ze.isDirectory()) {
						
						File dirCheck = new File(sImgDirPath,
								ze.getName());
						
						if (!dirCheck.isDirectory())
							dirCheck.mkdirs();
						
					} else {
						
						// A file entry with a nested path may come before any entry for its
						// folder, so the parent folders are created for every file.
						new File(sImgDirPath + File.separator
								+ ze.getName()).getParentFile().mkdirs();
						
						// An existing file with the same name is overwritten.
						out = new FileOutputStream(
								sImgDirPath + File.separator
										+ ze.getName());
						
						byte[] buffer = new byte[8192];
						int len;
						
						// Reads the current entry in chunks of 8192 bytes until the stream reports
						// the end of that entry.
						while ((len = unzipReader.read(buffer)) != -1) {
							
							out.write(buffer, 0, len);
							
						}
						
						out.close();
						
						unzipReader.closeEntry();
						
					}
					
				}
				
				unzipReader.close();
				
				ImageStorage
				.logMethod(TAG + " : Images Zip file unzipped successfully");
				
				// True only after every entry has been read. The zip file itself is left in place
				// for deleteZipFile to remove.
				result = true;
				
			}
			
		} catch (Exception e) {
			
			Log.getStackTraceString(e);
			
		} finally {
			
			try {
				
				if (out != null) out.close();
				
			} catch (Exception e) {
				
				Log.getStackTraceString(e);
				
			}
			
			try {
				
				if (unzipReader != null) unzipReader.close();
				
			} catch (Exception e) {
				
				Log.getStackTraceString(e);
				
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * This method creates image file
	 * @param id
	 * @return
	 */
	
	public static synchronized File createImageFile(String customerId, String id) {
		
		ImageStorage.logMethod(TAG + " : Image will be stored on SD");
		
		File file = null;
		
		try {
		
			File sdCard = Environment.getExternalStorageDirectory();

			if (sdCard != null) {

				if (sdCard.canWrite()) {

					String paddyPath = sdCard.getAbsolutePath()
							+ File.separator + customerId + File.separator;

					ImageStorage
							.logMethod(TAG + " : Paddy Backup Directory = "
									+ paddyPath);

					String imagesPath = paddyPath + "images"
							+ File.separator;

					File imagesDirectory = new File(imagesPath);

					if (!imagesDirectory.exists()) {

						imagesDirectory.mkdirs();

					}

					ImageStorage.logMethod(TAG + " : Images Directory = "
							+ imagesDirectory.getAbsolutePath());

					// This only names the file; nothing is written to disk here. The result is
					// null when storage is missing or not writable.
					file = new File(imagesDirectory, id + ".jpg");

				} else {

					ImageStorage
							.logMethod(TAG + " : Paddy Backup Directory = null");

				}

			}

		} catch (Exception e) {

			Log.getStackTraceString(e);

		}
		
		return file;
		
	}
	
	/**
	 * This method resizes an image file
	 * @param file
	 * @return
	 */
	
	public static synchronized boolean resizeAndOverwrite(File file) {
		
		ImageStorage.logMethod(TAG + " : Image will be resized and after overwritten on SD");
		
		boolean result = true;
		
		FileOutputStream out = null;
		
		try {
		
			ImageStorage.logMethod(TAG + " : Image Path = " + file.getAbsolutePath());
			
			// decodeFile gives null for an unreadable image. scaleBitmap passes that null on, so
			// the method returns false without touching the file.
			Bitmap bigImg = BitmapFactory.decodeFile(file.getAbsolutePath());

			Bitmap smallImg = ImageStorage.scaleBitmap(bigImg);
		
			if (smallImg == null) {

				result = false;

			} else { 

				out = new FileOutputStream(file);

				// Overwrites the original file with JPEG data at quality 80, whatever format the
				// original was.
				smallImg.compress(Bitmap.CompressFormat.JPEG, 80, out);

				out.flush();
				
				bigImg.recycle();
				
				smallImg.recycle();

			}
		
		} catch (Exception e) {
			
			Log.getStackTraceString(e);
			
			result = false;
			
		} finally {
			
			try {
				
				out.close();
				
			} catch (Exception e) {
				
				Log.getStackTraceString(e);
				
				// A failing close also counts as failure, even if the compressed data was already
				// written.
				result = false;
								
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * This method scales bitmap
	 * @param bmpOriginal
	 * @return
	 */
	
	private static synchronized Bitmap scaleBitmap(Bitmap bmpOriginal) {

		if (bmpOriginal == null) {

			return null;

		}

		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		int newWidth = 1024;
		// Width is always set to 1024, so smaller images are enlarged. Height keeps the aspect
		// ratio using integer division: for example, 3000x2000 gives 2000*1024/3000 = 682.
		int newHeight = (new BigDecimal(height * 1024 / width)).intValue();

			// The filter flag is false, so scaling does not apply bilinear filtering.
			return Bitmap.createScaledBitmap(bmpOriginal, newWidth,
					newHeight, false);
		
	}
	
	/**
	 * Method for logging (messages are built but not written out)
	 * 
	 * @param logMessage
	 */

	private static void logMethod(String logMessage) {

	}

}
