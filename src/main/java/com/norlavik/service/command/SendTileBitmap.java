/*
 * Answers a tile request with either the on-disk path of the tile's PNG or an error. The TileKey
 * under "tile" is mapped to tilesDir/floorLevel/default-map/tileSize/row_col.png. If that file
 * resolves outside the tiles directory or is absent, the client gets CLIENT_ERROR carrying an
 * IndoorsException and the tile; otherwise it gets CLIENT_GET_TILEBITMAP carrying the tile and the
 * absolute path.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.model.TileKey;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.service.localization.BuildingService;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send bitmap map tile
 */
public class SendTileBitmap extends Command {

	private static final Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());
	private final BuildingService tiles;

	/**
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param tiles
	 *            the tile manager
	 */
	public SendTileBitmap(Message message, Worker worker, BuildingService tiles) {
		super(message, worker);
		this.tiles = tiles;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		Bundle extras = message.getData();
		extras.setClassLoader(TileKey.class.getClassLoader());
		TileKey tile = (TileKey) extras.getParcelable("tile");

		File tilesDir = tiles.getTilesDirectory();
		// Example: floor level 2, tile size 256, row 3 and col 7 give 2/default-map/256/3_7.png
		// under the tiles directory.
		File tileBmp = new File(tilesDir, tile.getFloorLevel()
				+ "/default-map/" + tile.getTileSize() + "/" + tile.getRow()
				+ "_" + tile.getCol() + ".png");
		// Either failure gets the same error reply.
		if (!isWithin(tilesDir, tileBmp) || !tileBmp.exists()) {
			log.error("tile {} does not exist at {}", tile, tileBmp);
			Message m = Message.obtain(null,
					WorkerMessage.CLIENT_ERROR.ordinal());
			Bundle b = new Bundle();
			b.putSerializable(
					"error",
					new IndoorsException("No tile for: floorLevel: "
							+ tile.getFloorLevel() + " tileSize: "
							+ tile.getTileSize() + " x: " + tile.getRow()
							+ " y: " + tile.getCol()));
			b.putParcelable("tile", tile);
			m.setData(b);
			try {
				replyTo.send(m);
			} catch (RemoteException e) {
				log.error("couldn't send error to client", e);
			}
		} else {

			Bundle data = new Bundle();
			data.putParcelable("tile", tile);
			data.putString("bitmapLocation", tileBmp.getAbsolutePath());
			Message m = Message.obtain(null,
					WorkerMessage.CLIENT_GET_TILEBITMAP.ordinal());
			m.setData(data);

			try {
				replyTo.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths, with ".." steps and symlinks resolved, and requires the file path
	 * to start with the base path plus a separator, so a sibling such as /data/tiles2 does not
	 * match /data/tiles. A null base means the current directory, and an IOException counts as
	 * outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = (base == null ? new File("") : base)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			log.error("could not resolve tile path {}", file, e);
			return false;
		}
	}

}
