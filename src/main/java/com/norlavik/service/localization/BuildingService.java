/*
 * Lists and downloads building maps through the CacheManager taken from a LocatorManager, running
 * each request on the background handler from BaseCacheService and answering the client's
 * Messenger with WorkerMessage replies. attach must be called before any request; the request
 * methods post runnables that query cacheManager, convert BuildingInfo entries into library
 * Building parcelables and send them back. A successful download reads the building from disk,
 * records it as the current building used by the directory getters and runs an optional callback.
 * shutdown waits for the handler thread to end before deleting the cache manager.
 */
package com.norlavik.service.localization;

import android.os.Bundle;
import android.os.Messenger;

import com.google.common.util.concurrent.Uninterruptibles;
import com.norlavik.library.ICacheManagerAdapter;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.CacheManagerStatus;
import com.norlavik.locator.CppFutureOfCacheManagerStatus;
import com.norlavik.locator.CppVectorOfBuildingInfo;
import com.norlavik.service.BuildingDbReader;
import com.norlavik.service.ServiceMessenger;
import com.norlavik.service.WorkerMessage;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingService extends BaseCacheService {

    private static final Logger logger2 = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private CacheManager cacheManager;
    /**
     * Set only after a building has been downloaded and read; it stays 0 until then, so the
     * directory getters resolve id 0 before the first load.
     */
    private long currentBuildingId;
    /**
     * One-slot array handed to loadBuildingAndTilesAsync; cancelRequest passes slot 0 to
     * cacheManager.cancelRequest.
     */
    private long[] requestIds;
    


    /*
     * If forceRefresh is set to false and a building is already present in
     * the cache, success is reported without waiting for the download result.
     * If forceRefresh is set to true, the download result is always awaited.
     */
    
  private boolean forceRefresh = false;
  
    /**
     * The handler thread starts before the CacheManager is taken, so BuildingService and
     * LocatorManager share one instance; BuildingService.shutdown deletes it, while
     * LocatorManager.shutdown does not.
     */
    public void attach(LocatorManager locatorManager, File externalCacheDirectory){
        super.initialize(externalCacheDirectory);

        cacheManager = locatorManager.getCacheManager();   
        
        requestIds = new long[1];
        
    }

    /**
     * Returns at once; the refresh and the reply happen on the handler thread, one posted request
     * after another.
     */
    public void requestOnlineBuildings(final Messenger messenger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendOnlineBuildings(messenger);
            }
        });
    }

    private void sendOnlineBuildings(Messenger messenger) {
        // refreshBuildings runs synchronously on the handler thread; a non-SUCCESS status becomes
        // an error reply with the status name, and the list is read only on success.
        CacheManagerStatus status = cacheManager.refreshBuildings();

        if (status != CacheManagerStatus.SUCCESS) {
            ServiceMessenger.sendError(messenger, WorkerMessage.CLIENT_GET_ONLINE_BUILDINGS,
                    "error getting online buildings: " + status.toString());
        } else {
            ArrayList<com.norlavik.library.model.Building> buildings = toBuildingList(cacheManager.listBuildings(), false);

            Bundle params = new Bundle();
            params.putParcelableArrayList("buildings", buildings);

            ServiceMessenger.sendReply(messenger, WorkerMessage.CLIENT_GET_ONLINE_BUILDINGS, params);
        }
    }

    public void requestImportedBuildings(final Messenger messenger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendImportedBuildings(messenger);
            }
        });

    }

    /**
     * May be called from another thread while doDownloadBuilding is blocked on the future; a
     * CANCELED status then ends that download with CLIENT_BUILDING_DOWNLOAD_CANCELED.
     */
    public void cancelRequest(){
        cacheManager.cancelRequest(requestIds[0]);
    }
    
    
    /**
     * Unlike the online list, this reads the local list without refreshing first and never sends
     * an error reply.
     */
    private void sendImportedBuildings(Messenger messenger) {
        ArrayList<com.norlavik.library.model.Building> buildings = toBuildingList(cacheManager.listBuildings(), true);

        Bundle params = new Bundle();
        params.putParcelableArrayList("buildings", buildings);

        ServiceMessenger.sendReply(messenger, WorkerMessage.CLIENT_GET_IMPORTED_BUILDINGS, params);
    }

    /**
     * Walks the native vector by index into a new list; an empty vector gives an empty list.
     */
    public static ArrayList<com.norlavik.library.model.Building> toBuildingList(CppVectorOfBuildingInfo buildingInfos, boolean isCached) {
        ArrayList<com.norlavik.library.model.Building> result = new ArrayList<com.norlavik.library.model.Building>();


        for (int i = 0; i < buildingInfos.size(); i++) {
            CacheManager.BuildingInfo buildingInfo = buildingInfos.get(i);
            // With isCached false, online buildings are listed and cached offline-only ones are
            // left out. With isCached true, only cached buildings are listed.
            if (isCached ? buildingInfo.getIs_cached() : buildingInfo.getIs_online()) {
                result.add(toBuilding(buildingInfo));
            }
        }

        return result;
    }

    /**
     * Coordinates are scaled to microdegrees and truncated toward zero by the int cast, e.g.
     * latitude 59.9138889 gives 59913888.9 and then 59913888; rotation is narrowed to float.
     */
    public static com.norlavik.library.model.Building toBuilding(CacheManager.BuildingInfo buildingInfo) {
        com.norlavik.model.Building building = new com.norlavik.model.Building();
        building.setId(buildingInfo.getBuilding_id());
        building.setName(buildingInfo.getName());
        building.setDescription(buildingInfo.getDescription());
        building.setRotation((float) buildingInfo.getRotation());
        building.setLatOrigin((int) (buildingInfo.getLatitude() * 1e6));
        building.setLonOrigin((int) (buildingInfo.getLongitude() * 1e6));
        return new com.norlavik.library.model.Building(building);
    }

    /**
     * The runnable runs on the handler thread after the building is read and before the success
     * reply is sent.
     */
    public void downloadBuilding(final Messenger messenger, final long buildingId, final Runnable afterBuildingLoadRunnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doDownloadBuilding(messenger, buildingId, afterBuildingLoadRunnable);
            }
        });

    }

    private void doDownloadBuilding(final Messenger messenger, final long buildingId, Runnable runnable) {
    	
        // Progress updates use the same CLIENT_GET_BUILDING code as the final reply and the error,
        // so the receiver tells them apart only by bundle keys; the long values are cast to int.
        ICacheManagerAdapter cacheManagerAdapter = new ICacheManagerAdapter() {
            @Override
            public void onDownloadProgressUpdate(long progress, long step, long totalSteps, String nextStep) {
                Bundle params = new Bundle();
                params.putInt("progress", (int) progress);
                params.putString("phase", nextStep);
                params.putInt("step", (int) step);
                params.putInt("totalSteps", (int) totalSteps);
                ServiceMessenger.sendMessage(messenger, WorkerMessage.CLIENT_GET_BUILDING, params);
            }
        };
        CacheManagerStatus status;
         
        int alreadyDownloaded = 0;
        
        // Counts as downloaded only when both the building data and its tiles are cached.
        if (cacheManager.isBuildingCached(buildingId) && cacheManager.areTilesCached(buildingId)){
        	alreadyDownloaded = 1;
        }
        
        // The listener is added before the load starts and removed once a status is known.
        cacheManager.addListener(cacheManagerAdapter);
        // The load starts in every case; when cached and forceRefresh is false, the future is not
        // awaited and success is assumed.
        CppFutureOfCacheManagerStatus cppStatus = cacheManager.loadBuildingAndTilesAsync(buildingId, requestIds);
        if (alreadyDownloaded == 1 && !forceRefresh){
        	status = CacheManagerStatus.SUCCESS;
        } else {
        	// get blocks the handler thread until the load finishes, fails or is canceled, so
        	// requests posted later wait behind it.
        	status = cppStatus.get();
        }
  
        // In the cached path the load may still be running here, so its later progress is no
        // longer forwarded.
        cacheManager.removeListener(cacheManagerAdapter);
        
        // A canceled load sends an empty bundle under its own message code instead of an error.
        if (status == CacheManagerStatus.CANCELED) {
            Bundle params = new Bundle();
            ServiceMessenger.sendMessage(messenger, WorkerMessage.CLIENT_BUILDING_DOWNLOAD_CANCELED, params);
        } else  if (status != CacheManagerStatus.SUCCESS) {
            ServiceMessenger.sendError(messenger, WorkerMessage.CLIENT_GET_BUILDING, "Could not download map");
        } else {
            // A null result from reading the building directory is reported as a corrupt map.
            final com.norlavik.model.Building building = BuildingDbReader.loadBuilding(getBuildingDirectory(buildingId));
            if (building == null) {
                ServiceMessenger.sendError(messenger, WorkerMessage.CLIENT_GET_BUILDING, "Corrupt map file");
            } else {
                // Updated only on success, so a failed download keeps the previous building
                // current.
                currentBuildingId = buildingId;

                if (runnable != null){
                    runnable.run();
                }

                Bundle params = new Bundle();
                params.putParcelable("building", new com.norlavik.library.model.Building(building));
                ServiceMessenger.sendReply(messenger, WorkerMessage.CLIENT_GET_BUILDING, params);
            }
        }
    }

    public long getCurrentBuildingId() {
        return currentBuildingId;
    }

    /**
     * Uses currentBuildingId, so it points at the last successfully loaded building.
     */
    public File getTilesDirectory() {
        return new File(cacheManager.getTilesPath(getCurrentBuildingId()));
    }

    public File getBuildingDirectory(long buildingId) {
        return new File(cacheManager.getBuildingPath(buildingId));
    }

    public File getCurrentBuildingDirectory() {
        return new File(cacheManager.getBuildingPath(this.getCurrentBuildingId()));
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }
    
    
    @Override
    public void shutdown(){
    	// Taken before super.shutdown clears handler, because the thread is needed for the join
    	// below.
    	Thread thread = handler.getLooper().getThread();
    	super.shutdown();
    	// A request still running on the handler thread uses cacheManager until it ends.
    	Uninterruptibles.joinUninterruptibly(thread);
    	// The native object is deleted only after the join, then the field is cleared.
    	this.cacheManager.delete();
    	this.cacheManager = null;
    }

	/**
	 * Affects each download that reads the flag after this call.
	 */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
    
}
