package com.pribenix.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.DownloadService;
import com.pribenix.player.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Does the host's part: binds the real services as Android would, and saves books as the scan does. */
public class Host {
	public static MusicService music;
	public static DownloadService download;

	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		music = Robolectric.setupService(MusicService.class);
		download = Robolectric.setupService(DownloadService.class);
		bind(app, MusicService.class, music.onBind(null));
		bind(app, DownloadService.class, download.onBind(null));
	}

	private static void bind(Application app, Class<?> service, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, service), new ComponentName(app, service), binder);
	}

	/** Saves a book of the given chapters ("第1章"...) as the scan does; listenrank and position when above 0. */
	public static Book saveBook(int id, String title, int chapters, int listenrank, int position) {
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		Book book = new Book();
		book.setId(id);
		book.setTitle(title);
		book.setAuthor("作者" + id);
		book.setAnchor("主播" + id);
		book.setCover("pribenix/cover/" + id + ".png");
		book.setChapterCount(chapters);
		dao.save(book);
		for (int rank = 1; rank <= chapters; rank++) {
			Chapter chapter = new Chapter();
			chapter.setBook_id(id);
			chapter.setRank(rank);
			chapter.setTitle("第" + rank + "章");
			chapter.setAudio("audio/" + id + "/" + rank + ".mp3");
			chapter.setFilesize(3145728);
			chapter.setTimes(125);
			dao.saveChapter(chapter);
		}
		if (listenrank > 0) {
			dao.updateListenHistory(book, listenrank, position);
			book.setListenrank(listenrank);
			book.setPosition(position);
		}
		return book;
	}

	/** Writes a chapter's file where the app keeps downloads and marks it downloaded. */
	public static File downloaded(int bookId, int rank) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(),
				"pribenix/book/" + bookId + "/第" + rank + "章.mp3");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		dao.updateDownStatue(2, bookId, rank);
		dao.updateChapterdown(bookId, 1);
		return file;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
