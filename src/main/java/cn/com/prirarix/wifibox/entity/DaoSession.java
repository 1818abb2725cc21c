/*
 * Holds one DAO per entity for a single unit of work against the database. The constructor copies
 * each DaoConfig from the master's map and sets up that copy's identity scope with the requested
 * type. It then builds the DAO on that copy with this session and registers the DAO under its
 * entity class, so the base session's generic entity methods can find it. Because each session
 * clones its configs, identity caches are not shared between sessions.
 */
package cn.com.prirarix.wifibox.entity;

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

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope.
     */
    private final DaoConfig commonAddressDaoConfig;
    private final DaoConfig walkingTestConfigDaoConfig;
    private final DaoConfig walkingTestLineDaoConfig;
    private final DaoConfig walkingTestPointDaoConfig;
    private final DaoConfig walkingTestSetDaoConfig;
    private final DaoConfig wifiScanResultDaoConfig;

    private final CommonAddressDao commonAddressDao;
    private final WalkingTestConfigDao walkingTestConfigDao;
    private final WalkingTestLineDao walkingTestLineDao;
    private final WalkingTestPointDao walkingTestPointDao;
    private final WalkingTestSetDao walkingTestSetDao;
    private final WifiScanResultDao wifiScanResultDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map lookup returns null for a DAO class the master never registered, and the clone
        // call then throws NullPointerException. Cloning keeps initIdentityScope from changing the
        // master's shared config, which other sessions also copy.
        commonAddressDaoConfig = daoConfigMap.get(CommonAddressDao.class).clone();
        commonAddressDaoConfig.initIdentityScope(type);

        walkingTestConfigDaoConfig = daoConfigMap.get(WalkingTestConfigDao.class).clone();
        walkingTestConfigDaoConfig.initIdentityScope(type);

        walkingTestLineDaoConfig = daoConfigMap.get(WalkingTestLineDao.class).clone();
        walkingTestLineDaoConfig.initIdentityScope(type);

        walkingTestPointDaoConfig = daoConfigMap.get(WalkingTestPointDao.class).clone();
        walkingTestPointDaoConfig.initIdentityScope(type);

        walkingTestSetDaoConfig = daoConfigMap.get(WalkingTestSetDao.class).clone();
        walkingTestSetDaoConfig.initIdentityScope(type);

        wifiScanResultDaoConfig = daoConfigMap.get(WifiScanResultDao.class).clone();
        wifiScanResultDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope set, since each DAO is
        // constructed on the config as it stands at that point.
        commonAddressDao = new CommonAddressDao(commonAddressDaoConfig, this);
        walkingTestConfigDao = new WalkingTestConfigDao(walkingTestConfigDaoConfig, this);
        walkingTestLineDao = new WalkingTestLineDao(walkingTestLineDaoConfig, this);
        walkingTestPointDao = new WalkingTestPointDao(walkingTestPointDaoConfig, this);
        walkingTestSetDao = new WalkingTestSetDao(walkingTestSetDaoConfig, this);
        wifiScanResultDao = new WifiScanResultDao(wifiScanResultDaoConfig, this);

        // Maps entity class to DAO, so a call such as insert(entity) on the session picks the
        // right DAO from the entity's class.
        registerDao(CommonAddress.class, commonAddressDao);
        registerDao(WalkingTestConfig.class, walkingTestConfigDao);
        registerDao(WalkingTestLine.class, walkingTestLineDao);
        registerDao(WalkingTestPoint.class, walkingTestPointDao);
        registerDao(WalkingTestSet.class, walkingTestSetDao);
        registerDao(WifiScanResult.class, wifiScanResultDao);
    }
    
    /**
     * Returns the same instance on every call; the DAO lives as long as this session and shares
     * its identity scope.
     */
    public CommonAddressDao getCommonAddressDao() {
        return commonAddressDao;
    }

    public WalkingTestConfigDao getWalkingTestConfigDao() {
        return walkingTestConfigDao;
    }

    public WalkingTestLineDao getWalkingTestLineDao() {
        return walkingTestLineDao;
    }

    public WalkingTestPointDao getWalkingTestPointDao() {
        return walkingTestPointDao;
    }

    public WalkingTestSetDao getWalkingTestSetDao() {
        return walkingTestSetDao;
    }

}
