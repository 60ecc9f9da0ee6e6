package com.soldaren.wallpaper.data.db.greendao.table;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectAlbumDaoConfig;
    private final DaoConfig collectImageDaoConfig;
    private final DaoConfig collectPostDaoConfig;
    private final DaoConfig collectVideoDaoConfig;
    private final DaoConfig localVideoDaoConfig;
    private final DaoConfig originUnlockDaoConfig;

    private final CollectAlbumDao collectAlbumDao;
    private final CollectImageDao collectImageDao;
    private final CollectPostDao collectPostDao;
    private final CollectVideoDao collectVideoDao;
    private final LocalVideoDao localVideoDao;
    private final OriginUnlockDao originUnlockDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        collectAlbumDaoConfig = daoConfigMap.get(CollectAlbumDao.class).clone();
        collectAlbumDaoConfig.initIdentityScope(type);

        collectImageDaoConfig = daoConfigMap.get(CollectImageDao.class).clone();
        collectImageDaoConfig.initIdentityScope(type);

        collectPostDaoConfig = daoConfigMap.get(CollectPostDao.class).clone();
        collectPostDaoConfig.initIdentityScope(type);

        collectVideoDaoConfig = daoConfigMap.get(CollectVideoDao.class).clone();
        collectVideoDaoConfig.initIdentityScope(type);

        localVideoDaoConfig = daoConfigMap.get(LocalVideoDao.class).clone();
        localVideoDaoConfig.initIdentityScope(type);

        originUnlockDaoConfig = daoConfigMap.get(OriginUnlockDao.class).clone();
        originUnlockDaoConfig.initIdentityScope(type);

        collectAlbumDao = new CollectAlbumDao(collectAlbumDaoConfig, this);
        collectImageDao = new CollectImageDao(collectImageDaoConfig, this);
        collectPostDao = new CollectPostDao(collectPostDaoConfig, this);
        collectVideoDao = new CollectVideoDao(collectVideoDaoConfig, this);
        localVideoDao = new LocalVideoDao(localVideoDaoConfig, this);
        originUnlockDao = new OriginUnlockDao(originUnlockDaoConfig, this);

        registerDao(CollectAlbum.class, collectAlbumDao);
        registerDao(CollectImage.class, collectImageDao);
        registerDao(CollectPost.class, collectPostDao);
        registerDao(CollectVideo.class, collectVideoDao);
        registerDao(LocalVideo.class, localVideoDao);
        registerDao(OriginUnlock.class, originUnlockDao);
    }
    
    public void clear() {
        collectAlbumDaoConfig.clearIdentityScope();
        collectImageDaoConfig.clearIdentityScope();
        collectPostDaoConfig.clearIdentityScope();
        collectVideoDaoConfig.clearIdentityScope();
        localVideoDaoConfig.clearIdentityScope();
        originUnlockDaoConfig.clearIdentityScope();
    }

    public CollectAlbumDao getCollectAlbumDao() {
        return collectAlbumDao;
    }

    public CollectImageDao getCollectImageDao() {
        return collectImageDao;
    }

    public CollectPostDao getCollectPostDao() {
        return collectPostDao;
    }

    public CollectVideoDao getCollectVideoDao() {
        return collectVideoDao;
    }

    public LocalVideoDao getLocalVideoDao() {
        return localVideoDao;
    }

    public OriginUnlockDao getOriginUnlockDao() {
        return originUnlockDao;
    }

}
