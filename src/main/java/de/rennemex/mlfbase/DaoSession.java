/*
 * Holds one DAO per entity table for a single session over the shared database. The constructor
 * copies each DAO config from the master's map, gives the copy its own identity scope, builds the
 * DAO on it and registers the DAO under its entity class. clear() later empties those same scopes.
 * Because the configs are copies, entities cached in one session are not seen by another.
 */
package de.rennemex.mlfbase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, owned by this session; both the DAO built from it and clear() use its
     * identity scope.
     */
    private final DaoConfig cacheModelDaoConfig;

    private final CacheModelDao cacheModelDao;
    private final PushModelDao pushModelDao;
    private final DaoConfig pushModelDaoConfig;

    private final DaoConfig shoppingListModelDaoConfig;

    private final ShoppingListModelDao shoppingListModelDao;

    private final DaoConfig barcodePosterModelDaoConfig;

    private final BarcodePosterModelDao barcodePosterModelDao;

    private final DaoConfig beaconModelDaoConfig;

    private final BeaconModelDao beaconModelDao;

    private final DaoConfig chatModelDaoConfig;

    private final ChatModelDao chatModelDao;

    private final DaoConfig imageModelDaoConfig;

    private final ImageModelDao imageModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class, as DaoMaster's constructor provides; a
        // missing one makes get return null and the clone call throw. Cloning keeps the scope set
        // on the next line out of the master's shared config.
        cacheModelDaoConfig = daoConfigMap.get(CacheModelDao.class).clone();
        // Must run before the DAO is constructed on this config, since the DAO takes its identity
        // scope from it.
        cacheModelDaoConfig.initIdentityScope(type);

        pushModelDaoConfig = daoConfigMap.get(PushModelDao.class).clone();
        pushModelDaoConfig.initIdentityScope(type);

        shoppingListModelDaoConfig = daoConfigMap.get(ShoppingListModelDao.class).clone();
        shoppingListModelDaoConfig.initIdentityScope(type);

        barcodePosterModelDaoConfig = daoConfigMap.get(BarcodePosterModelDao.class).clone();
        barcodePosterModelDaoConfig.initIdentityScope(type);

        beaconModelDaoConfig = daoConfigMap.get(BeaconModelDao.class).clone();
        beaconModelDaoConfig.initIdentityScope(type);

        chatModelDaoConfig = daoConfigMap.get(ChatModelDao.class).clone();
        chatModelDaoConfig.initIdentityScope(type);

        imageModelDaoConfig = daoConfigMap.get(ImageModelDao.class).clone();
        imageModelDaoConfig.initIdentityScope(type);

        cacheModelDao = new CacheModelDao(cacheModelDaoConfig, this);
        pushModelDao = new PushModelDao(pushModelDaoConfig, this);
        shoppingListModelDao = new ShoppingListModelDao(shoppingListModelDaoConfig, this);
        barcodePosterModelDao = new BarcodePosterModelDao(barcodePosterModelDaoConfig, this);
        beaconModelDao = new BeaconModelDao(beaconModelDaoConfig, this);
        chatModelDao = new ChatModelDao(chatModelDaoConfig, this);
        imageModelDao = new ImageModelDao(imageModelDaoConfig, this);

        // Lets the generic entity methods of AbstractDaoSession find the right DAO from an
        // object's class; for example, inserting a ChatModel goes to chatModelDao.
        registerDao(CacheModel.class, cacheModelDao);
        registerDao(PushModel.class, pushModelDao);
        registerDao(ShoppingListModel.class, shoppingListModelDao);
        registerDao(BarcodePosterModel.class, barcodePosterModelDao);
        registerDao(BeaconModel.class, beaconModelDao);
        registerDao(ChatModel.class, chatModelDao);
        registerDao(ImageModel.class, imageModelDao);
    }

    /**
     * Drops the cached entity instances in all seven scopes so later loads read fresh rows from
     * the database; the tables themselves are not touched.
     */
    public void clear() {
        cacheModelDaoConfig.getIdentityScope().clear();
        pushModelDaoConfig.getIdentityScope().clear();
        shoppingListModelDaoConfig.getIdentityScope().clear();
        barcodePosterModelDaoConfig.getIdentityScope().clear();
        beaconModelDaoConfig.getIdentityScope().clear();
        chatModelDaoConfig.getIdentityScope().clear();
        imageModelDaoConfig.getIdentityScope().clear();
    }

    public CacheModelDao getCacheModelDao() {
        return cacheModelDao;
    }

    public PushModelDao getPushModelDao() {
        return pushModelDao;
    }

    public ShoppingListModelDao getShoppingListModelDao() {
        return shoppingListModelDao;
    }

    public BarcodePosterModelDao getBarcodePosterModelDao() {
        return barcodePosterModelDao;
    }

    public BeaconModelDao getBeaconModelDao() {
        return beaconModelDao;
    }

    public ChatModelDao getChatModelDao() {
        return chatModelDao;
    }

    public ImageModelDao getImageModelDao() {
        return imageModelDao;
    }
}
