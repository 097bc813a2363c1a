/*
 * Keeps a local shelf of downloaded xeb magazine files in step with a magazine table in the local
 * database. A finished download enters through addMagazine: the file is validated, moved into the
 * xeb directory, and its image records are written as a cover under the cover directory before a
 * row built from the task is inserted. syncMagazineShelf instead scans the xeb directory and
 * builds rows from each unregistered file's own opf metadata, while cleanShelf deletes files with
 * no row and rows with no file. Database access goes through a persistence object opened inside
 * each calling method rather than held in a field.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;
import android.text.TextUtils;

import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.IntegerRecord;
import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebHeader;
import com.norronex.xeb.model.XebRecord;
import com.norronex.xeb.parser.DataSource;
import com.norronex.xeb.parser.IXebParser;
import com.norronex.xeb.parser.FileDataSource;
import com.norronex.xeb.parser.XebReader;
import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.DeletedMagazinePersistence;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.xmlparser.XebOpfBlockXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XebOpfBlock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MagazineShelfManager implements IMagazineShelfManager {

	private Context mContext = null;
	/**
	 * File extension, without the dot, used both to filter directory listings and to name files
	 * moved into the xeb directory.
	 */
	private final String PAPER_SUFFIX = "xeb";
	private LocalFileManager mLocalFileManager = null;
	/**
	 * Preferences holding the download count that readMagazine raises on a magazine's first read.
	 */
	private MagPrefs prefs;

	public MagazineShelfManager(Context context) {
		super();
		mContext = context;
		mLocalFileManager = new LocalFileManager(mContext);
		prefs = new MagPrefs(mContext);
	};

	/**
	 * Success means the row id returned by insert is positive; zero or a negative id counts as
	 * failure.
	 */
	private boolean addMagazineToShelf(Magazine magazine) {
		long result = 0;
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		result = persis.insert(magazine);
		persis.close();
		return result > 0;
	}

	/**
	 * Registers a file from the xeb directory that has no row yet. An invalid file is deleted
	 * instead of registered. Otherwise the magazine starts with empty URL and product fields and
	 * zeroed timing fields, then takes its size from the header and its title, description, id and
	 * publish date from the record the code labels opf. Any exception while reading skips the
	 * insert, and the parser is closed on every path through the try.
	 */
	private void addXebToPaperShelf(String xebFilePath) {

		if (!TextUtils.isEmpty(xebFilePath)) {

			boolean isXebValid = validateXebFile(xebFilePath);
			if (!isXebValid) {
				Log.w("the specified xeb file is invalid!");
				boolean deleteSucess = FileUtil.deleteFile(xebFilePath);
				if (deleteSucess) {
					Log.i("delete the invalid xeb file -> " + xebFilePath);

				}
				return;
			}

			IXebParser parser = new XebReader();
			try {
				DataSource source1 = new FileDataSource();
				source1.setPath(xebFilePath);
				parser.setSource(source1);
				Magazine magazine = new Magazine();
				// magazine -> 添加url property
				magazine.setUrl("");
				magazine.setCreateTaskTime(System.currentTimeMillis());
				magazine.setStartDownloadTime(0);
				magazine.setFinishDownloadTime(0);
				magazine.setFailureTimes(0);
				magazine.setFilePath(xebFilePath);
				magazine.setProductId("");
				magazine.setProductName("");
				magazine.setLock(false);
				magazine.setLastReadTime(0);
				XebHeader header = parser.readHeader();
				int blockCount = header.getBlockCount();
				magazine.setFileSize(header.getFileSize());
				// Record ids are probed from 0 up to and including the header's block count, and
				// ids that yield no record are skipped. Example: a block count of 3 asks for ids
				// 0, 1, 2 and 3.
				for (int i = 0; i <= blockCount; i++) {

					XebRecord record = parser.findRecordById(i);
					if (record == null) {
						continue;
					}

					int blockType = record.getType();

					// opf block
					if (blockType == 4) {
						RecordDecoder rd = parser.decodeRecord(record);

						if (rd instanceof CompressedRecord) {
							CompressedRecord cmpRecord = (CompressedRecord) rd;
							byte[] ctxBytes = cmpRecord.getData();
							ByteArrayInputStream inBytesInputStream = new ByteArrayInputStream(
									ctxBytes);
							XebOpfBlockXmlParser xParser = new XebOpfBlockXmlParser();
							XebOpfBlock opf = (XebOpfBlock) xParser
									.parse(inBytesInputStream);
							magazine.setMagazineName(opf.getTitle());
							magazine.setProductName(opf.getTitle());
							magazine.setDescription(opf.getDescription());
							magazine.setId(opf.getIdentifier());
							// An unparsable date falls back to the current time inside
							// buildPubTime rather than failing the import.
							magazine.setPubTime(buildPubTime(opf.getDate()));

						} else {
							Log.e("unexcepted xeb block type while load opf block from xeb file");
						}

					}
					// contable block
					else if (blockType == 6) {
						RecordDecoder rd = parser.decodeRecord(record);
						if (rd instanceof CompressedRecord) {

							if (!TextUtils.isEmpty(magazine.getCoverPath())) {
								break;
							}

						} else {
							Log.e("unexcepted xeb block type while load contable block from xeb file");
						}
					}

					// image block
					else if (blockType == 5) {
						RecordDecoder rd = parser.decodeRecord(record);
						if (rd instanceof IntegerRecord) {
							IntegerRecord intRecord = (IntegerRecord) rd;
							String coverFilePath = saveCoverImage(intRecord,
									magazine);
							if (TextUtils.isEmpty(coverFilePath)) {
								Log.w("save thumbnail image file fail");
								return;
							} else {
								magazine.setCoverPath(coverFilePath);
							}
						} else {

							Log.e("unexcepted xeb block type while load contable block from xeb file");
						}
					}

				}

				// The insert result is ignored; a failed insert likewise leaves the file for a
				// later sync to retry.
				addMagazineToShelf(magazine);
			} catch (Exception e) {
				Log.w("Exception while add xeb to the paper shelf");
			} finally {
				parser.close();
			}

		}

	}

	/**
	 * Parses a four-digit year, month and day joined by hyphens into epoch milliseconds at
	 * midnight in the default time zone. Any parse failure, including a null string, keeps the
	 * current time as the result.
	 */
	private long buildPubTime(String dateStr) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long result = System.currentTimeMillis();
		try {
			Date td = dateFormat.parse(dateStr);
			result = td.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes each readable file in the cover directory whose name occurs in no magazine's file
	 * path. The match is a substring test, so a cover named abc survives while some magazine is
	 * stored at a path such as a/xeb/abc.xeb. A null or empty list removes every readable cover.
	 */
	private void cleanCoverDirectory(List mags) {

		if (mLocalFileManager == null) {
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}

		String coverDiretoryPath = mLocalFileManager
				.getPath("key_cover");

		File coverDirectory = new File(coverDiretoryPath);

		if (coverDirectory.exists() && coverDirectory.canRead()
				&& coverDirectory.isDirectory()) {

			File[] coverFiles = coverDirectory.listFiles();

			// An empty listing ends the pass early.
			if (coverFiles.length <= 0) {
				return;
			}

			for (File c : coverFiles) {

				if (c.exists() && c.isFile() && c.canRead()) {
					String cName = c.getName();

					boolean isInclude = isInclude(mags, cName);

					if (!isInclude) {
						c.delete();
					}

				} else {
					Log.w("The specified file is not exist or can not read");
				}

			}

		}

	}

	/**
	 * Deletes each readable file accepted by the name filter whose absolute path equals no
	 * magazine's stored file path exactly. A null or empty list removes every such file.
	 */
	private void cleanXebDirectory(List mags) {

		if (mLocalFileManager == null) {
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}

		String xebDiretoryPath = mLocalFileManager
				.getPath("key_xeb");

		File xebDirectory = new File(xebDiretoryPath);

		if (xebDirectory.exists() && xebDirectory.canRead()
				&& xebDirectory.isDirectory()) {

			File[] xebFiles = xebDirectory
					.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));

			if (xebFiles.length <= 0) {
				return;
			}

			for (File f : xebFiles) {

				if (f.exists() && f.isFile() && f.canRead()) {
					boolean isExist = isExist(mags, f.getAbsolutePath());

					if (!isExist) {
						f.delete();
					}

				} else {
					Log.w("The specified file is not exist or can not read");
				}

			}

		}

	}

	/**
	 * Scans every record and writes each image-labelled one to the cover directory, updating the
	 * magazine's cover path each time, so with several image records the last path written is
	 * kept. The cover is named by the magazine id when isPlainFileName accepts it, otherwise by
	 * the current time in milliseconds. Returns true when the scan completes; a failed save or any
	 * exception returns false, and the parser is closed either way.
	 */
	private boolean fetchThumbnailSubTitles(Magazine paper,
			String paperFilePath) {
		boolean result = false;
		if (TextUtils.isEmpty(paperFilePath)) {
			Log.w("unexcepted file path while fetch the thumbnail and subtitles");
			result = false;
			return result;
		}

		IXebParser parser = new XebReader();
		try {
			DataSource source1 = new FileDataSource();
			source1.setPath(paperFilePath);
			parser.setSource(source1);

			XebHeader header = parser.readHeader();
			int blockCount = header.getBlockCount();
			for (int i = 0; i <= blockCount; i++) {
				XebRecord record = parser.findRecordById(i);
				if (record == null) {
					continue;
				}

				int blockType = record.getType();

				// contable block is skipped here
				if (blockType == 6) {
				} else if (blockType == 5) {
					RecordDecoder rd = parser.decodeRecord(record);
					if (rd instanceof IntegerRecord) {
						IntegerRecord intRecord = (IntegerRecord) rd;
						StringBuilder builder = new StringBuilder();
						builder.append(mLocalFileManager
								.getPath("key_cover"));
						builder.append(File.separatorChar);

						if (isPlainFileName(paper.getId())) {
							builder.append(paper.getId());
						} else {
							builder.append(System.currentTimeMillis());
						}

						File paperFile = new File(paperFilePath);
						boolean exist = paperFile.exists();
						boolean isSave = FileUtil.saveFile(intRecord.getData(),
								builder.toString());
						if (!isSave) {
							Log.w("save thumbnail image file fail");
							result = false;
							return result;
						}
						paper.setCoverPath(builder.toString());
					} else {
						Log.e("unexcepted xeb block type while load contable block from xeb file");
						continue;
					}
				}

			}
			result = true;
		} catch (Exception e) {
			result = false;
			Log.e("throw the exception when validate the xeb file size");
		} finally {
			parser.close();
		}

		return result;
	}

	/**
	 * True when some row already stores exactly this file path; a null or empty query result
	 * counts as no match. syncMagazineShelf relies on this to avoid importing a file twice.
	 */
	private boolean isDuplicateFile(String xebFilePath) {

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineColumns.filePath.toString(),
				xebFilePath);
		List queryList = persis.query(expression);
		persis.close();

		if (queryList == null || queryList.size() <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Exact path comparison; elements that are not Magazine are ignored.
	 */
	private boolean isExist(List mags, String xebFilePath) {

		if (mags == null || mags.isEmpty()) {
			return false;
		}
		Iterator iter = mags.iterator();
		while (iter.hasNext()) {

			Cache p = (Cache) iter.next();
			if (p instanceof Magazine) {
				Magazine px = (Magazine) p;
				if (px != null) {
					if (px.getFilePath().equals(xebFilePath)) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Tests whether the cover name appears anywhere inside a magazine's xeb file path, not whether
	 * it equals a stored cover name.
	 */
	private boolean isInclude(List magList, String coverName) {

		if (magList == null || magList.isEmpty()) {
			return false;
		}
		Iterator iter = magList.iterator();
		while (iter.hasNext()) {

			Cache p = (Cache) iter.next();
			if (p instanceof Magazine) {
				Magazine px = (Magazine) p;
				if (px != null) {
					String coverName2 = px.getFilePath();
					boolean result = (coverName2.indexOf(coverName) >= 0);
					if (result) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * move xeb file to the shelf file directory
	 */
	private String moveFileToMagazineShelf(String xebFilePath) {

		// The target is the xeb directory plus the source's base name, taken between the last
		// separator and the last dot, with the xeb extension. Example: issue.tmp in a download
		// folder maps to issue.xeb in the xeb directory. If a file already exists at the target,
		// nothing is moved and the target path is still returned, so the caller goes on with the
		// existing file. A failed rename returns null.
		File f = new File(xebFilePath);
		StringBuilder xebPathBuilder = new StringBuilder();
		xebPathBuilder.append(mLocalFileManager
				.getPath("key_xeb"));
		xebPathBuilder.append(File.separatorChar);
		int startIndex = xebFilePath.lastIndexOf(File.separatorChar) + 1;
		int endIndex = xebFilePath.lastIndexOf('.');
		String xebName = xebFilePath.substring(startIndex, endIndex);
		xebPathBuilder.append(xebName);
		xebPathBuilder.append(".");
		xebPathBuilder.append(PAPER_SUFFIX);

		String targetFilePath = xebPathBuilder.toString();
		File targetFile = new File(targetFilePath);
		if (!targetFile.exists()) {
			boolean result = f.renameTo(targetFile);
			if (!result) {
				return null;
			}
		}

		return targetFilePath;
	}

	/**
	 * Deletes the row matching the magazine's id. Zero affected rows is reported as failure, so
	 * deleteMagazine then keeps both files.
	 */
	private boolean removePaperFromShelf(Magazine magazine) {
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();

		Expression exp = new Expression();
		exp.eq(DatabaseHelper.MagazineColumns.id.toString(), magazine.getId());
		int rowsAffect = persis.delete(exp);
		persis.close();
		if (rowsAffect <= 0) {
			Log.w("fail to delete the paper record from db");
			return false;
		}

		return true;
	}

	/**
	 * Writes the record's bytes into the cover directory and returns the new path. It returns null
	 * when the file manager or magazine is missing or the save fails. The file is named by the
	 * magazine id when that id is non-empty and accepted by isPlainFileName, otherwise by the
	 * current time in milliseconds.
	 */
	private String saveCoverImage(IntegerRecord coverRecord, Magazine magazine) {

		String imageFilePath = null;
		if (mLocalFileManager == null) {
			Log.e("unexception local file manager null while save cover image");
			return imageFilePath;
		}

		if (magazine == null) {
			Log.e("unexception paper null while save cover image");
			return imageFilePath;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(mLocalFileManager
				.getPath("key_cover"));
		builder.append(File.separatorChar);

		if (!TextUtils.isEmpty(magazine.getId())
				&& isPlainFileName(magazine.getId())) {
			builder.append(magazine.getId());
		} else {
			builder.append(System.currentTimeMillis());
		}

		boolean isSave = FileUtil.saveFile(coverRecord.getData(), builder.toString());
		if (isSave) {
			imageFilePath = builder.toString();
		}

		return imageFilePath;
	}

	/**
	 * Accepts a name only if it is non-empty, contains no slash, backslash, platform separator or
	 * NUL character, and is neither . nor .., so an id used as a cover file name stays a single
	 * entry inside the cover directory.
	 */
	private static boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0 && !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * The flag is set on the caller's object before the update, so that object carries the new
	 * flag even when no row is affected.
	 */
	private boolean updateMagazineLockStatus(Magazine paper, boolean isLock) {
		boolean result = false;

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		paper.setLock(isLock);
		int rowsAffected = persis.update(paper.getId(), paper);
		persis.close();
		if (rowsAffected <= 0) {
			Log.w("failure while excuting the update operation");
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * A file counts as valid when the parser reports isAtEnd right after the file is set as its
	 * source; any exception yields false.
	 */
	private boolean validateXebFile(String xebFilePath) {

		IXebParser parser = new XebReader();
		boolean isAtEnd = false;
		try {
			DataSource source1 = new FileDataSource();
			source1.setPath(xebFilePath);
			parser.setSource(source1);
			isAtEnd = parser.isAtEnd();
			parser.close();
			return isAtEnd;

		} catch (Exception e) {
			Log.e("throw the exception when validate the xeb file size");
		}

		return isAtEnd;
	}

	/**
	 * Accepts only a completed task whose file exists, is a readable regular file and passes
	 * validateXebFile. The file is then moved into the xeb directory, and the task's path is
	 * updated to the new location before the row is copied from the task. The row is inserted only
	 * if cover extraction succeeds. The return value reflects extraction, not the insert, whose
	 * result is only logged. If extraction fails, the moved file has no row and a later
	 * syncMagazineShelf can import it.
	 */
	@Override
	public boolean addMagazine(MagazineXebTask task) {

		boolean result = false;

		if (task == null) {
			Log.w("unexcepted null task while adding paper to shelf");
			return result;
		}

		if (!task.isCompleted()) {
			Log.w("unexcepted task status while adding paper to shelf");
			return result;
		}

		String paperFilePath = task.getFilePath();

		File paperFile = new File(paperFilePath);
		if (!paperFile.exists() || !paperFile.isFile() || !paperFile.canRead()) {

			Log.w("The specified file is not exist or can not read");
			return result;
		}

		boolean isValidXeb = validateXebFile(paperFilePath);
		if (!isValidXeb) {
			Log.w("The specified xeb file is invalid!");
			return result;
		}

		String newXebFilePath = null;

		newXebFilePath = moveFileToMagazineShelf(paperFilePath);

		if (TextUtils.isEmpty(newXebFilePath)) {
			return result;
		}

		task.setFilePath(newXebFilePath);

		Magazine paper = new Magazine();
		paper.setId(task.getId());
		paper.setUrl(task.getUrl());
		paper.setMagazineName(task.getMagazineName());
		paper.setProductName(task.getProductName());
		paper.setProductId(task.getProductId());
		paper.setFilePath(newXebFilePath);
		paper.setProductDate(task.getProductDate());
		paper.setDescription(task.getDescription());
		paper.setCreateTaskTime(task.getCreateTaskTime());
		paper.setStartDownloadTime(task.getStartDownloadTime());
		paper.setFinishDownloadTime(task.getFinishDownloadTime());
		paper.setFailureTimes(task.getFailureTimes());
		paper.setFileSize(task.getFileSize());
		paper.setPubTime(task.getPubTime());
		paper.setPrice(task.getPrice());

		paper.setLock(task.isLock());
		paper.setLastReadTime(task.getLastReadTime());

		paper.setSkinId(task.getSkinId());
		paper.setPt(task.getPt());
		paper.setPoint(task.getPoint());
		paper.setRepeat(task.getRepeat());
		paper.setvType(task.getvType());
		paper.setClassificationId(task.getClassificationId());
		paper.setClassificationName(task.getClassificationName());

		boolean fetchResult = fetchThumbnailSubTitles(paper,
				paper.getFilePath());

		if (fetchResult) {
			boolean addResult = addMagazineToShelf(paper);
			Log.e(">>>>>>>>>>>add mag id=" + paper.getId() + " " + addResult);
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Inserts into the deleted-magazine table unless a row with the same id exists. It returns
	 * true only for a new insert with a positive row id, so a repeated id returns false.
	 */
	public boolean addMagazineToDeletedMagazine(Magazine mag) {
		boolean result = false;
		if (mag != null) {
			DeletedMagazinePersistence persis = new DeletedMagazinePersistence(
					mContext);
			persis.open();
			Expression expression = new Expression();
			expression
					.eq(DatabaseHelper.DeletedMagazineColumns.id.toString(),
							mag.getId());
			List list = persis.query(expression);

			if (list == null || list.isEmpty()) {
				long rowId = persis.insert(mag);
				persis.close();
				if (rowId > 0) {
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * Reconciles the xeb directory with the table in three steps. Files with no matching row are
	 * deleted, then covers whose names appear in no row's file path, then rows whose stored file
	 * no longer exists. If the directory is missing or its filtered listing is empty, the whole
	 * pass is skipped and no rows are pruned. One persistence object stays open across all three
	 * steps.
	 */
	@Override
	public void cleanShelf() {

		if (mLocalFileManager == null) {
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}

		String xebDiretoryPath = mLocalFileManager
				.getPath("key_xeb");

		File xebDirectory = new File(xebDiretoryPath);

		if (!xebDirectory.exists() || !xebDirectory.canRead()
				|| !xebDirectory.isDirectory()) {
			// invalid directory
			return;
		}

		File[] xebFiles = xebDirectory
				.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));

		if (xebFiles.length <= 0) {
			// xeb directory already empty
			return;
		}

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		List paperList = persis.query(expression);

		cleanXebDirectory(paperList);
		cleanCoverDirectory(paperList);

		Iterator iter = paperList.iterator();
		while (iter.hasNext()) {

			Cache p = (Cache) iter.next();
			if (p instanceof Magazine) {
				Magazine paper = (Magazine) p;

				String path = paper.getFilePath();
				File paperfile = new File(path);

				if (!paperfile.exists()) {
					Expression exp = new Expression();
					exp.eq(DatabaseHelper.MagazineColumns.id.toString(),
							paper.getId());
					persis.delete(exp);
				}

			}

		}

		persis.close();

	}

	/**
	 * Locked magazines and those without a file path are refused. The row is removed first, and
	 * only after that succeeds are the cover and xeb file deleted. The result is the xeb file
	 * deletion alone, so a failed cover deletion is not reported.
	 */
	@Override
	public boolean deleteMagazine(Magazine paper) {

		if (paper == null) {
			Log.w("unexcepted the paper object while del it");
			return false;
		}

		boolean isLock = paper.isLock();
		if (isLock) {
			Log.w("the paper can not be deleted because of it is locked");
			return false;
		}

		boolean result = false;

		String paperFilePath = paper.getFilePath();
		if (TextUtils.isEmpty(paperFilePath)) {
			Log.w("invalid file path param when delete local paper file");
			return result;
		}

		boolean recordResult = removePaperFromShelf(paper);
		if (recordResult) {
			FileUtil.deleteFile(paper.getCoverPath());
			result = FileUtil.deleteFile(paperFilePath);
		}

		return result;
	}

	/**
	 * True when at least one deleted-magazine row with this id was removed.
	 */
	public boolean deleteMagazineRecordAtDownloadedList(Magazine mag) {
		boolean result = false;
		if (mag != null) {
			DeletedMagazinePersistence persis = new DeletedMagazinePersistence(
					mContext);
			persis.open();
			Expression expression = new Expression();
			expression
					.eq(DatabaseHelper.DeletedMagazineColumns.id.toString(),
							mag.getId());
			long rows = persis.delete(expression);
			Log.d("delete magazine record = " + rows);
			persis.close();
			if (rows > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Maps the path to its shelf location as moveFileToMagazineShelf does. Example: a 1048576-byte
	 * download named issue.xeb matches a shelf issue.xeb of the same size, but not one of 1048575
	 * bytes. A missing shelf file or missing source gives false.
	 */
	public boolean existDuplicatedFile(String xebPath) {
		boolean result = false;
		if (!TextUtils.isEmpty(xebPath)) {
			StringBuilder xebPathBuilder = new StringBuilder();
			xebPathBuilder.append(mLocalFileManager
					.getPath("key_xeb"));
			xebPathBuilder.append(File.separatorChar);
			int startIndex = xebPath.lastIndexOf(File.separatorChar) + 1;
			int endIndex = xebPath.lastIndexOf('.');
			String xebName = xebPath.substring(startIndex, endIndex);
			xebPathBuilder.append(xebName);
			xebPathBuilder.append(".");
			xebPathBuilder.append(PAPER_SUFFIX);

			String targetXebPath = xebPathBuilder.toString();

			File targetXebFile = new File(targetXebPath);
			if (targetXebFile.exists()) {
				// files are treated as duplicates when their lengths match
				File xebFile = new File(xebPath);
				if (xebFile.exists()) {
					long xebLength = xebFile.length();
					long targetXebLength = targetXebFile.length();
					if (xebLength == targetXebLength) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Loads every row with an empty expression and copies each into a new list cast as Magazine;
	 * the persistence is closed before copying.
	 */
	@Override
	public List loadMagazineList() {

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();

		Expression exp = new Expression();
		List masList = persis.query(exp);

		persis.close();

		List magazines = new ArrayList();

		Iterator iter = masList.iterator();
		while (iter.hasNext()) {

			Cache p = (Cache) iter.next();
			magazines.add((Magazine) p);

		}

		return magazines;
	}

	@Override
	public boolean lockMagazine(Magazine paper) {
		boolean result = false;

		if (paper == null) {
			Log.w("unexcepted the paper object while unlock it");
			return result;
		}

		result = updateMagazineLockStatus(paper, true);

		return result;
	}

	/**
	 * Returns the first row whose id matches, or null when none does.
	 */
	public Magazine queryMagazineById(String id) {
		Magazine mag = null;
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineColumns.id.toString(), id);
		List queryList = persis.query(expression);
		if (queryList != null && queryList.size() > 0) {
			mag = (Magazine) queryList.get(0);
		}
		persis.close();
		return mag;
	}

	/**
	 * Builds raw SQL in which type is placed verbatim as the WHERE clause, so callers pass a
	 * complete condition. Rows come most recently read first, with start as the offset and count
	 * as the limit. Example: start 20 and count 10 give LIMIT 20,10, the 21st to 30th rows.
	 */
	public List queryMagazineItems(String type, int start, int count) {
		List magazines = new ArrayList();
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");
		builder.append("*");
		builder.append(" FROM ");
		builder.append("magazine");
		builder.append(" WHERE ");
		builder.append(type);

		builder.append(" ORDER BY ");
		builder.append(DatabaseHelper.MagazineColumns.lastReadTime);
		builder.append(" DESC");

		builder.append(" LIMIT ");
		builder.append(start);
		builder.append(",");
		builder.append(count);
		builder.append(";");
		String expression = builder.toString();
		Log.d("expression = " + expression);
		magazines = persis.query(expression);
		persis.close();
		return magazines;
	}

	/**
	 * A first read is detected by a last read time of zero or less and raises the download count
	 * in preferences by one. The time is then set to now and saved, so later calls with the same
	 * object do not count again.
	 */
	@Override
	public boolean readMagazine(Magazine paper) {
		boolean result = false;

		if (paper == null) {
			Log.w("unexcepted the paper object while read it");
			return result;
		}
		if (paper.getLastReadTime() <= 0) {
			prefs.addMagDownloadCount(1);
		}
		Log.e("mag last read time = " + paper.getLastReadTime());
		Log.e("mag count = " + prefs.getMagDownloadCount());
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		paper.setLastReadTime(System.currentTimeMillis());
		int rowsAffected = persis.update(paper.getId(), paper);
		persis.close();
		Log.e("mag update id = " + rowsAffected);
		if (rowsAffected <= 0) {
			Log.w("failure while excuting the update operation");
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public void removeExpiredDeleteMagazineRecord() {

	}

	@Override
	public void removeExpiredMagazine() {

	}

	/**
	 * Marks the magazine read now, without counting a first read as readMagazine does.
	 */
	public boolean setMagReadRead(Magazine paper) {
		// A null magazine returns false before the database is opened; otherwise true means the
		// update touched at least one row.
		if (paper == null) {
			Log.w("unexcepted the paper object while mark it read");
			return false;
		}
		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		paper.setLastReadTime(System.currentTimeMillis());
		int rowsAffected = persis.update(paper.getId(), paper);
		persis.close();
		return rowsAffected > 0;
	}

	/**
	 * Counts rows by loading all of them with an empty expression.
	 */
	@Override
	public int statisticsMagazineCount() {

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		List list = persis.query(expression);
		persis.close();
		return list.size();

	}

	/**
	 * Counts loaded rows whose isRead is false, casting each element to Magazine.
	 */
	@Override
	public int statisticsUnreadMagazine() {

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		int count = 0;
		Expression expression = new Expression();
		List list = persis.query(expression);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Magazine mag = (Magazine) iter.next();
			if (!mag.isRead()) {
				count++;
			}
		}
		persis.close();
		return count;
	}

	/**
	 * Imports, through addXebToPaperShelf, each readable file accepted by the name filter whose
	 * absolute path no row stores yet. Files that fail validation during that import are deleted,
	 * so a sync can remove files as well as add rows.
	 */
	@Override
	public void syncMagazineShelf() {

		if (mLocalFileManager == null) {
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}

		String xebDiretoryPath = mLocalFileManager
				.getPath("key_xeb");

		File xebDirectory = new File(xebDiretoryPath);

		if (xebDirectory.exists() && xebDirectory.canRead()
				&& xebDirectory.isDirectory()) {

			File[] xebFiles = xebDirectory
					.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));

			for (File f : xebFiles) {

				if (f.exists() && f.isFile() && f.canRead()) {

					String xebFilePath = f.getAbsolutePath();

					boolean isDuplicate = isDuplicateFile(xebFilePath);
					if (!isDuplicate) {
						addXebToPaperShelf(xebFilePath);
					}

				} else {
					Log.w("The specified file is not exist or can not read");
				}

			}

		}

	}

	/**
	 * Clears the lock flag through updateMagazineLockStatus; a null magazine returns false.
	 */
	@Override
	public boolean unlockMagazine(Magazine paper) {

		boolean result = false;

		if (paper == null) {
			Log.w("unexcepted the paper object while unlock it");
			return result;
		}

		result = updateMagazineLockStatus(paper, false);
		return result;

	}

	/**
	 * Stores the position on the passed object and saves the whole object by id. Zero affected
	 * rows returns false, though the object keeps the new position.
	 */
	@Override
	public boolean updateMagazineLastReadPosition(Magazine paper,
			int readPosition) {
		boolean result = false;

		if (paper == null) {
			Log.w("unexcepted the paper object while update the last read position");
			return result;
		}

		LocalMagazinePersistence persis = new LocalMagazinePersistence(mContext);
		persis.open();
		paper.setLastReadPosition(readPosition);
		int rowsAffected = persis.update(paper.getId(), paper);
		persis.close();
		if (rowsAffected <= 0) {
			Log.w("failure while update the last read position");
			result = false;
		} else {
			result = true;
		}

		return result;

	}

}
