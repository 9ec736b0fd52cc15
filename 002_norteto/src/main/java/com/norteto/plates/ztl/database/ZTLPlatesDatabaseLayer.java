/*
 * Data-access layer for the plate-reading system, running SQL through a shared InsertQueryRunner
 * against the "plates" schema, which the scripts under /sql/mysql and syntax such as INSERT IGNORE
 * and UNIX_TIMESTAMP tie to MySQL. create() must run first: it builds the schema from classpath
 * scripts when missing, applies numbered upgrade scripts up to DATABASE_VERSION, and only then
 * hands out an instance. Most methods are single statements on history, plate, plate_detail,
 * permission, category, camera, machine, activity_log or license. The "Filled" getters and
 * populateEvent chain those single lookups to attach related rows. Shared private builders turn
 * parameter maps into WHERE fragments, so the count and list methods that take the same parameters
 * filter the same rows.
 */
package com.norteto.plates.ztl.database;

import com.google.common.collect.ImmutableList;
import com.norteto.dbutils.ListHandler;
import com.norteto.dbutils.ObjectHandler;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.objects.Category;
import com.norteto.plates.ztl.objects.CategoryGateList;
import com.norteto.plates.ztl.objects.CategoryList;
import com.norteto.plates.ztl.objects.CategoryRuleList;
import com.norteto.plates.ztl.objects.HistoryEvent;
import com.norteto.plates.ztl.objects.HistoryEventList;
import com.norteto.plates.ztl.objects.LogEvent;
import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.PermissionList;
import com.norteto.plates.ztl.objects.StatEvent;
import com.norteto.plates.ztl.objects.VeichleList;
import com.norteto.plates.ztl.objects.ZTLCamera;
import com.norteto.plates.ztl.objects.ZTLLicense;
import com.norteto.plates.ztl.objects.ZTLMachine;
import com.norteto.plates.ztl.objects.ZTLMachineList;
import com.norteto.plates.ztl.objects.ZTLParameters;
import com.norteto.plates.ztl.objects.ZTLPlate;
import com.norteto.plates.ztl.objects.ZTLPlateDetail;
import com.norteto.plates.ztl.objects.ZTLUserActivityList;

import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZTLPlatesDatabaseLayer {
/**
 * Seven placeholders, bound by insertHistoryEvents in this order: tstamp, number, plate_number,
 * machine_id, camera_number, confidence_flag, then the plate number to look up. The SELECT takes
 * plate_id from the plate row whose number matches, so a reading whose plate is not stored inserts
 * nothing. IGNORE makes rows that break a key into no-ops instead of failing the whole batch.
 */
public static final String SQL_HISTORY_INSERT = "INSERT IGNORE INTO history(tstamp, number, plate_id, plate_number, machine_id, camera_number, confidence_flag) (SELECT ?, ?, `id`, ?, ?, ?, ? FROM plate WHERE number = ?);";

	private final static Log log = LogFactory.getLog(ZTLPlatesDatabaseLayer.class);
	
	/**
	 * Schema version that create() upgrades to. From a detected version of 7 it runs
	 * updatedatabase_8.sql, updatedatabase_9.sql and updatedatabase_10.sql, in that order.
	 */
	private static final int DATABASE_VERSION=10;

	/**
	 * The three setup scripts run only when the "plates" database is absent, in create, init,
	 * config order. The upgrade loop then runs in every case.
	 */
	public static ZTLPlatesDatabaseLayer create(DatabaseEngine dbe) throws SQLException {
		if (!dbe.dbExists("plates")) {
			execute(dbe, "/sql/mysql/createdatabase.sql");
			execute(dbe, "/sql/mysql/initdatabase.sql");
			execute(dbe, "/sql/mysql/configdatabase.sql");
		}
		DataSource ds = dbe.createDataSource("plates");

		// The same runner reads the schema version below and is then kept by the instance, so no
		// second DataSource is built.
		InsertQueryRunner qr = new InsertQueryRunner(ds);
		int version = getDbVersion(dbe, qr);
		// The version is tracked locally and bumped after each script; it is not read back from
		// the database. A failing script throws SQLException and stops the upgrade at that step.
		while (version < DATABASE_VERSION) {
			int targetVersion = version + 1;
			log.info("Updating db to version " + targetVersion);
			execute(dbe, "/sql/mysql/updatedatabase_" + targetVersion + ".sql");
			version++;
		}
		
		return new ZTLPlatesDatabaseLayer(qr);
	}

	/**
	 * Shared by every method; all SQL in this class goes through it.
	 */
	protected final InsertQueryRunner queryRunner;

	/**
	 * Package-private; callers outside the package get instances only through create(), after the
	 * schema is current.
	 */
	ZTLPlatesDatabaseLayer(InsertQueryRunner queryRunner) {
		this.queryRunner = queryRunner;
	}

	/**
	 * COUNT(*) always returns exactly one row, so the Long from ScalarHandler is never null here
	 * and unboxing is fine.
	 */
	public long countActivities() throws SQLException {
		String query = "SELECT COUNT(*) FROM activity_log;";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * The WHERE fragment comes from getReportCondition, which needs all four report keys present
	 * in params.
	 */
	public long countActivities(ZTLParameters params) throws SQLException {
		String where = getReportCondition(params);
		String query = "SELECT COUNT(*) FROM activity_log " + where + ";";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * Uses the same FROM and joins as getEvents, so the total matches the rows that method pages
	 * through for the same params.
	 */
	public long countEvents(ZTLParameters params) throws SQLException {
		String where = this.getSearchConditionIgnoreOh(params);
		String query = "SELECT COUNT(*) FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ where
				+ ";";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * Counts events that are unauthorized, marked to fine, validated (validation_tstamp >= 0) and
	 * not yet fined, no later than the latest validated timestamp minus timeIO. Example: latest
	 * validated tstamp 1,000,000 and timeIO 60,000 give a cutoff of 940,000.
	 */
	public long countEventsToFine(long timeIO) throws SQLException {
		final String sql="SELECT COUNT(*) FROM history WHERE authorization_flag = 'N' AND do_fine = TRUE AND validation_tstamp >= 0 AND fined_flag = 'N' AND tstamp <= ?;";
		long ltsv = lastTimeStampValidated() - timeIO;
		log.debug(sql);
		return queryRunner.query(sql,
				new ScalarHandler<Long>(),
				ltsv);
	}

	/**
	 * Same rule as countEventsToFine(long), plus the user's search filters. The cutoff is written
	 * into params as tstampTo, so the caller's map is changed.
	 */
	public long countEventsToFine(ZTLParameters params, long timeIO)
			throws SQLException {
		long ltsv = lastTimeStampValidated() - timeIO;
		// When the cutoff is 0 or less, tstampTo is set to that value, but the search builder only
		// applies tstampTo above 0, so no upper bound is applied.
		minimizeStampTo(params, ltsv);
		String where = this.getSearchConditionIgnoreOh(params);
		String otherWhere = "h.authorization_flag = 'N' AND h.do_fine = TRUE AND h.validation_tstamp >= 0 AND h.fined_flag = 'N';";
		// The search fragment may be empty. In that case the fixed conditions need their own
		// WHERE; otherwise they are ANDed after the fragment's trailing space.
		String connector = where.isEmpty() ? " WHERE " : " AND ";
		String query = "SELECT COUNT(*) FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ where
				+ connector
				+ otherWhere;
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}
	
	/**
	 * Returns the tstamp of the newest validated, unfined event, whatever its authorization flag.
	 * When no row comes back as an event, it falls back to the current time, so the cutoff becomes
	 * now minus timeIO.
	 */
	private long lastTimeStampValidated() throws SQLException {
		String query = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE validation_tstamp >=0 AND fined_flag='N' ORDER BY tstamp DESC LIMIT 1;";
		log.debug(query);
		HistoryEvent event = queryRunner.query(query, ObjectHandler.create(HistoryEventBuilder.INSTANCE));
		return event != null ? event.getTstamp() : System.currentTimeMillis();
	}

	/**
	 * An inner join to permission keeps only plates with at least one permission. DISTINCT stops a
	 * plate with three permissions from counting three times.
	 */
	public long countPlatesWithPermissions(Map<String, String> params) throws SQLException {
		String where = this.getPermissionCondition(params);
		String query = "SELECT COUNT(DISTINCT p.id) FROM (plate p JOIN permission pe ON p.id = pe.plate_id) LEFT JOIN plate_detail d ON p.id = d.plate_id "
				+ where
				+ ";";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	public long countValidatedEvents() throws SQLException {
		String query = "SELECT COUNT(*) FROM history WHERE validation_tstamp >= 0 AND fined_flag = 'N';";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * TRUNCATE empties the whole activity log; there is no filter.
	 */
	public void deleteActivities() throws SQLException {
		String query = "TRUNCATE activity_log;";
		log.debug(query);
		queryRunner.update(query);
	}

	/**
	 * Removes only the machine row; this statement does not touch that machine's camera rows.
	 */
	public void deleteMachine(long id) throws SQLException {
		String query = "DELETE FROM machine WHERE id=?";
		log.debug(query);
		queryRunner.update(query, id);
	}


	/**
	 * Moves every permission of cat to the category named "Nessuno". getCategoryId throws when
	 * that category is missing, so in that case no update runs.
	 */
	public void updatePermissionNessuno(Category cat) throws SQLException {
		int id = this.getCategoryId("Nessuno");
		String query = "UPDATE permission SET category_id=" + String.valueOf(id) + " WHERE category_id=" + String.valueOf(cat.getId()) + ";";
		log.debug(query);
		queryRunner.update(query);

	}
	/**
	 * Removes only the category row; use deleteCategoryChildren for its permissions, gates and
	 * rules.
	 */
	public void deleteCategory(Category cat) throws SQLException {
		deleteCategory(cat.getId());
	}

	public void deleteCategory(int id) throws SQLException {
		String query = "DELETE FROM category WHERE id=?";
		log.debug(query);
		queryRunner.update(query, id);
	}

	public void deleteCategoryChildren(Category cat) throws SQLException {
		deleteCategoryChildren(cat.getId());
	}

	/**
	 * Three separate deletes: permissions, then gates, then rules. An exception stops the
	 * remaining ones.
	 */
	public void deleteCategoryChildren(int categoryId) throws SQLException {
		deleteCategoryPermissions(categoryId);
		deleteCategoryGates(categoryId);
		deleteCategoryRules(categoryId);
	}

	public void deleteCategoryGates(int categoryId) throws SQLException {
		String query = "DELETE FROM category_gate WHERE category_id=?";
		log.debug(query);
		queryRunner.update(query, categoryId);
	}

	public void deleteCategoryPermissions(int categoryId) throws SQLException {
		String query = "DELETE FROM permission WHERE category_id=?";
		log.debug(query);
		queryRunner.update(query, categoryId);
	}

	public void deleteCategoryRules(int categoryId) throws SQLException {
		String query = "DELETE FROM category_rule WHERE category_id=?";
		log.debug(query);
		queryRunner.update(query, categoryId);
	}

	public void deleteEvent(int id) throws SQLException {
		String query = "DELETE FROM history WHERE id=?";
		log.debug(query);
		queryRunner.update(query, id);
	}

	/**
	 * Each non-null bound adds an inclusive tstamp condition in milliseconds. With both null,
	 * every history row is deleted. Returns the number of rows removed.
	 */
	public int deleteEvents(Date dateFrom, Date dateTo) throws SQLException {
		List<String> restrictions = new ArrayList<String>();
		
		if (dateFrom != null) {
			restrictions.add("tstamp >= " + dateFrom.getTime());
		}
		if (dateTo != null) {
			restrictions.add("tstamp <= " + dateTo.getTime());
		}
		
		StringBuilder sb = new StringBuilder("DELETE FROM history");
		if (!restrictions.isEmpty()) {
			sb.append(" WHERE");
			// AND is written only between restrictions. Example: from 1000 and to 2000 give
			// "DELETE FROM history WHERE tstamp >= 1000 AND tstamp <= 2000".
			Iterator<String> it = restrictions.iterator();
			while (it.hasNext()) {
				String restriction = it.next();
				sb.append(" ").append(restriction);
				if (it.hasNext()) {
					sb.append(" AND");
				}
			}
		}
		
		return queryRunner.update(sb.toString());
	}
	
	public void deletePermission(Permission permission) throws SQLException {
		String query = "DELETE FROM permission WHERE id=?";
		log.debug(query);
		queryRunner.update(query, permission.getId());
	}

	public void deletePlate(int id) throws SQLException {
		String query = "DELETE FROM plate WHERE id=?";
		log.debug(query);
		queryRunner.update(query, id);
	}

	public void deletePlateDetail(int plateId) throws SQLException {
		String query = "DELETE FROM plate_detail WHERE plate_id=?";
		log.debug(query);
		queryRunner.update(query, plateId);
	}

	/**
	 * True when at least one camera has type_pos 'U'.
	 */
	public boolean cameraOutExists() throws SQLException {
		String query = "SELECT COUNT(*) FROM camera WHERE type_pos='U'";
		log.debug(query);
		long n = queryRunner.query(query, new ScalarHandler<Long>());
		return n > 0;
	}

	public int countAllCameras() throws SQLException {
		String query = "SELECT COUNT(*) FROM camera";
		log.debug(query);
		Long ret = queryRunner.query(query, new ScalarHandler<Long>());
		return ret.intValue();
	}

	/**
	 * The MySQL LIMIT offset, count form: start 20 and rowcount 10 return the 21st to 30th oldest
	 * entries.
	 */
	public ZTLUserActivityList getActivities(long start, int rowcount) throws SQLException {
		String query = "SELECT id, tstamp, user_name, activity FROM activity_log ORDER BY tstamp"
				+ " LIMIT " + String.valueOf(start) + ", " + String.valueOf(rowcount) + ";";
		log.debug(query);
		return queryRunner.query(query, new ZTLUserActivityListHandler(ZTLUserActivityBuilder.INSTANCE));
	}

	public ZTLUserActivityList getActivities() throws SQLException {
		String query = "SELECT id, tstamp, user_name, activity FROM activity_log ORDER BY tstamp;";
		log.debug(query);
		return queryRunner.query(query, new ZTLUserActivityListHandler(ZTLUserActivityBuilder.INSTANCE));
	}

	/**
	 * Newest first, unlike the unfiltered page. The fragment ends in a space (or is empty), so
	 * "ORDER BY" joins cleanly either way.
	 */
	public ZTLUserActivityList getActivities(ZTLParameters params, long start, int rowcount) throws SQLException {
		String where = getReportCondition(params);
		String query = "SELECT id, tstamp, user_name, activity FROM activity_log "
				+ where
				+ "ORDER BY tstamp DESC LIMIT " + String.valueOf(start) + ", " + String.valueOf(rowcount) + ";";
		log.debug(query);
		return queryRunner.query(query, new ZTLUserActivityListHandler(ZTLUserActivityBuilder.INSTANCE));
	}

	/**
	 * Matches authorization_flag against whatever ServletUtil.boolean2String(true) yields, with no
	 * fined or validation filter.
	 */
	public List<HistoryEvent> getAuthorizedEvents() throws SQLException {
		String query = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE authorization_flag = '"
				+ ServletUtil.boolean2String(true)
				+ "';";
		log.debug(query);
		return queryRunner.query(query, ListHandler.linkedList(HistoryEventBuilder.INSTANCE));
	}

	/**
	 * Looks a camera up by its machine id and camera number. insertCamera and populateEvent both
	 * use it.
	 */
	public ZTLCamera getCamera(long machineId, byte number) throws SQLException {
		String query = "SELECT number, code, description, last_grab, auto_grab_flag, type_pos FROM camera WHERE machine_id=? AND number=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLCameraBuilder.INSTANCE), machineId, number);
	}

	public List<ZTLCamera> getCameras(long machineId) throws SQLException {
		String query = "SELECT number, code, description, last_grab, auto_grab_flag, type_pos FROM camera WHERE machine_id=?";
		log.trace(query);
		return queryRunner.query(query, ListHandler.linkedList(ZTLCameraBuilder.INSTANCE), machineId);
	}

	/**
	 * The category named TEMP is always excluded; it is bound as a parameter. The list is returned
	 * through CategoryList.wrap.
	 */
	public List<Category> getCategories() throws SQLException {
		String query = "SELECT id, name, default_date_from, default_date_to, flag_count, only_group FROM category WHERE name <> ?";
		log.debug(query);
		ResultSetHandler<List<Category>> handler = ListHandler.linkedList(CategoryBuilder.INSTANCE);
		List<Category> cats = queryRunner.query(query, handler, "TEMP");
		return CategoryList.wrap(cats);
	}

	/**
	 * Substring match: name "bus" becomes the pattern %bus%. Any % or _ inside name also acts as a
	 * LIKE wildcard.
	 */
	public List<Category> getCategories(String name) throws SQLException {
		String query = "SELECT id, name, default_date_from, default_date_to, flag_count, only_group FROM category WHERE name <> ?"
				+ "AND name like ?";
		log.debug(query);
		ResultSetHandler<List<Category>> handler = ListHandler.linkedList(CategoryBuilder.INSTANCE);
		List<Category> cats = queryRunner.query(query, handler, "TEMP", "%" + name + "%");
		return CategoryList.wrap(cats);
	}

	public Category getCategory(int id) throws SQLException {
		String query = "SELECT id, name, default_date_from, default_date_to, flag_count, only_group FROM category WHERE id=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(CategoryBuilder.INSTANCE), id);
	}

	/**
	 * Inner joins to machine and camera: a gate whose machine or camera row is missing is not
	 * returned. The aliased description columns are what CategoryGateBuilder reads.
	 */
	public CategoryGateList getCategoryGates(int categoryId) throws SQLException {
		String query = "SELECT g.category_id, g.machine_id, m.description AS machine_description, g.camera_number, c.description AS camera_description"
				+ " FROM (category_gate g JOIN machine m ON g.machine_id = m.id) JOIN camera c"
				+ " ON (g.machine_id = c.machine_id AND g.camera_number = c.number)"
				+ " WHERE g.category_id=?";
		log.debug(query);
		return queryRunner.query(query, new CategoryGateListHandler(
				CategoryGateBuilder.INSTANCE), categoryId);
	}

	/**
	 * Unlike getPlateId, a missing name throws SQLException. The id is cast to Long, so the driver
	 * has to return that type for the column.
	 */
	public int getCategoryId(String name) throws SQLException {
		String query = "SELECT id FROM category WHERE name=?";
		log.debug(query);
		Object obj = queryRunner.query(query, new ScalarHandler(), name);
		if (obj == null) {
			throw new SQLException("Categoria non trovata '" + name + "'.");
		}
		return ((Long) obj).intValue();
	}

	public CategoryRuleList getCategoryRules(int categoryId) throws SQLException {
		String query = "SELECT id, category_id, days, hour_from, hour_to, exact_date FROM category_rule WHERE category_id=?";
		log.debug(query);
		return queryRunner.query(query, new CategoryRuleListHandler(CategoryRuleBuilder.INSTANCE), categoryId);
	}

	public HistoryEvent getEvent(int id) throws SQLException {
		String query = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE id=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(HistoryEventBuilder.INSTANCE), id);
	}

	/**
	 * Authorized events that are not yet fined.
	 */
	public HistoryEventList getEventsToEnsurePrivacy() throws SQLException {
		return getEventsWithAuthorizationFlag(true);
	}

	/**
	 * Unauthorized events that are not yet fined, validated or not.
	 */
	public HistoryEventList getEventsToValidate() throws SQLException {
		return getEventsWithAuthorizationFlag(false);
	}

	private HistoryEventList getEventsWithAuthorizationFlag(boolean auth) throws SQLException {
		String flag = ServletUtil.boolean2String(auth);
		String query = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE fined_flag = 'N' AND authorization_flag = '"
				+ flag
				+ "';";
		log.debug(query);
		return queryRunner.query(query, new HistoryEventListHandler(HistoryEventBuilder.INSTANCE));
	}

	/**
	 * Page of matching events, oldest first. The list's current id is set to the first row. Every
	 * event is then populated, which costs four extra queries per row (plate, plate detail,
	 * machine, camera), so a page of 50 runs 200 more queries.
	 */
	public HistoryEventList getEvents(ZTLParameters params, long start, long rowcount) throws SQLException {
		String where = this.getSearchConditionIgnoreOh(params);
		String query = "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ where
				+ "ORDER BY h.tstamp ASC LIMIT " + String.valueOf(start) + ", " + String.valueOf(rowcount) + ";";
		log.debug(query);
		HistoryEventList ret = queryRunner.query(query, new HistoryEventListHandler(HistoryEventBuilder.INSTANCE));
		if (ret.size() > 0) {
			ret.setCurrent(ret.get(0).getId());
		}
		for (HistoryEvent event : ret) {
			populateEvent(event);
		}
		return ret;
	}

	public List<HistoryEvent> getEventsToFineIncludeDontFine(long timeIO) throws SQLException {
		return getEventsToFine(timeIO, true);
	}

	public List<HistoryEvent> getEventsToFine(long timeIO) throws SQLException {
		return getEventsToFine(timeIO, false);
	}

	/**
	 * The doFineCondition strings keep the spacing right either way. With includeDontFine the
	 * clause reads "authorization_flag = 'N' AND validation_tstamp..."; without it,
	 * "authorization_flag = 'N'AND do_fine = TRUE AND ...".
	 */
	private List<HistoryEvent> getEventsToFine(long timeIO, boolean includeDontFine)
			throws SQLException {
		long ltsv = lastTimeStampValidated() - timeIO;
		final String doFineCondition = includeDontFine ? " " : "AND do_fine = TRUE ";
		final String sql="SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE authorization_flag = 'N'" + doFineCondition + "AND validation_tstamp >= 0 AND fined_flag = 'N' AND tstamp <= ?;";
		log.debug(sql);
		return queryRunner.query(sql,
				ListHandler.linkedList(HistoryEventBuilder.INSTANCE),
				ltsv);
	}

	public List<HistoryEvent> getEventsToFineIncludeDontFine(ZTLParameters params, long timeIO)
			throws SQLException {
		return getEventsToFine(params, timeIO, true);
	}

	public List<HistoryEvent> getEventsToFine(ZTLParameters params, long timeIO)
			throws SQLException {
		return getEventsToFine(params, timeIO, false);
	}

	/**
	 * Search-filtered form. minimizeStampTo runs before the search fragment is built, so the
	 * cutoff is already in the tstampTo condition. The caller's params map is left changed.
	 */
	private List<HistoryEvent> getEventsToFine(ZTLParameters params, long timeIO, boolean includeDontFine)
			throws SQLException {
		long ltsv = lastTimeStampValidated() - timeIO;
		minimizeStampTo(params, ltsv);
		final String doFineCondition = includeDontFine ? " " : "AND h.do_fine = TRUE ";
		String where = this.getSearchConditionIgnoreOh(params);
		String otherWhere = "h.authorization_flag = 'N' " + doFineCondition + "AND h.validation_tstamp >= 0 AND h.fined_flag = 'N';";
		String connector = where.isEmpty() ? " WHERE " : " AND ";
		String query = "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ where
				+ connector
				+ otherWhere;
		log.debug(query);
		return queryRunner.query(query, ListHandler.linkedList(HistoryEventBuilder.INSTANCE));
	}

	/**
	 * Streams rows to the consumer instead of building a list. Each row becomes a StatEvent inside
	 * the result-set handler while the set is still open. An exception from the consumer stops the
	 * read. The handler's null return is ignored.
	 */
	public void processStatEvents(
			ZTLParameters params, 
			Consumer<StatEvent> handler
			) throws SQLException {
		String where = this.getSearchConditionIgnoreOh(params);
		String query = "SELECT h.tstamp, h.authorization_flag, h.validation_tstamp, h.fined_flag, d.veichle_id FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ where
				+ ";";
		log.debug(query);
		queryRunner.query(query, rs -> {
			while (rs.next()) {
				StatEvent event = StatEventBuilder.INSTANCE.build(rs);
				handler.accept(event);
			}
			return null;
		});
	}

	/**
	 * Returns null for an unknown id. Otherwise both rules and gates are attached, each with its
	 * own query.
	 */
	public Category getFilledCategory(int id) throws SQLException {
		Category ret = getCategory(id);
		if (ret != null) {
			ret.setRules(getCategoryRules(id));
			ret.setGates(getCategoryGates(id));
		}
		return ret;
	}

	/**
	 * A null name lists every non-TEMP category; otherwise it filters by substring. Only gates are
	 * attached here, not rules.
	 */
	public List<Category> getFilledCategoryList(String name) throws SQLException {
		List<Category> categoryList = name==null?getCategories():getCategories(name);
		for(Category category:categoryList) {
			if (category!=null) {
				category.setGates(getCategoryGates(category.getId()));
			}
		}
		return categoryList;
	}

	/**
	 * Expects an existing event id; the plate, machine and camera are attached by populateEvent.
	 */
	public HistoryEvent getFilledEvent(int id) throws SQLException {
		HistoryEvent ret = getEvent(id);
		populateEvent(ret);
		return ret;
	}

	/**
	 * The camera list comes from populateCameras, so it includes the derived "(env)" entries.
	 */
	public ZTLMachine getFilledMachine(long id) throws SQLException {
		ZTLMachine ret = getMachine(id);
		populateCameras(ret);
		return ret;
	}

	public ZTLMachineList getFilledMachines() throws SQLException {
		ZTLMachineList ret = getMachines();
		for (ZTLMachine m : ret) {
			populateCameras(m);
		}
		return ret;
	}

	/**
	 * The permission's category is loaded in full, with its rules and gates.
	 */
	public Permission getFilledPermission(int permId) throws SQLException {
		Permission ret = getPermission(permId);
		ret.setCategory(getFilledCategory(ret.getCategoryId()));
		return ret;
	}

	public List<Permission> getFilledPermissions(int plateId) throws SQLException {
		return fillPermissionList(getPermissions(plateId));
	}

	public List<Permission> getFilledPermissionsIgnoreOhs(String plateNumber) throws SQLException {
		return fillPermissionList(getPermissionsIgnoreOhs(plateNumber));
	}

	/**
	 * A null list is returned unchanged. Otherwise each permission gets its filled category: three
	 * queries per permission.
	 */
	private List<Permission> fillPermissionList(List<Permission> permL) throws SQLException {
		if (permL != null) {
			for (Permission perm : permL) {
				perm.setCategory(getFilledCategory(perm.getCategoryId()));
			}
		}
		return permL;
	}

	public ZTLPlate getFilledPlate(int id) throws SQLException {
		ZTLPlate ret = getPlate(id);
		if (ret != null) {
			ret.setDetail(getPlateDetail(id));
		}
		return ret;
	}

	public ZTLPlate getFilledPlate(String number) throws SQLException {
		ZTLPlate ret = getPlate(number);
		if (ret != null) {
			ret.setDetail(getPlateDetail(ret.getId()));
		}
		return ret;
	}

	/**
	 * UNIX_TIMESTAMP returns seconds, so it is multiplied by 1000 to compare with the millisecond
	 * tstamp. With keepDays 30, fined events older than 30 days before now are returned.
	 */
	public List<HistoryEvent> getFinedEvents(int keepDays) throws SQLException {
		String query = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE fined_flag = 'Y' AND tstamp < UNIX_TIMESTAMP(DATE_ADD(CURRENT_TIMESTAMP, INTERVAL -" + String.valueOf(keepDays) + " DAY)) * 1000;";
		log.debug(query);
		return queryRunner.query(query, ListHandler.linkedList(HistoryEventBuilder.INSTANCE));
	}

	public ZTLMachine getMachine(long id) throws SQLException {
		// The selected columns include the stored credentials, which ZTLMachineBuilder reads.
		String query = "SELECT id, description, hostname, port, username, password FROM machine WHERE id=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLMachineBuilder.INSTANCE), id);
	}

	public ZTLMachineList getMachines() throws SQLException {
		String query = "SELECT id, description, hostname, port, username, password FROM machine ";

		log.trace(query);
		return queryRunner.query(query, new ZTLMachineListHandler(ZTLMachineBuilder.INSTANCE));
	}

	public Permission getPermission(int plateId, int categoryId) throws SQLException {
		String query = "SELECT pe.id, pe.plate_id, pe.category_id, pe.date_from, pe.date_to, pe.granted_by"
				+ " FROM permission pe WHERE pe.plate_id=? AND pe.category_id=?";
		log.debug(query);
		Object[] params = {plateId, categoryId};
		return queryRunner.query(query, ObjectHandler.create(PermissionBuilder.INSTANCE), params);
	}

	public Permission getPermission(int permId) throws SQLException {
		String query = "SELECT pe.id, pe.plate_id, pe.category_id, pe.date_from, pe.date_to, pe.granted_by"
				+ " FROM permission pe WHERE pe.id=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(PermissionBuilder.INSTANCE), permId);
	}


	public List<Permission> getPermissions(int plateId) throws SQLException {
		String query = "SELECT pe.id, pe.plate_id, pe.category_id, pe.date_from, pe.date_to, pe.granted_by FROM permission pe WHERE pe.plate_id=?";
		log.debug(query);

		ResultSetHandler<List<Permission>> rsh = ListHandler.arrayList(PermissionBuilder.INSTANCE);
		return queryRunner.query(query, rsh, plateId);
	}

	/**
	 * Only the stored number has its letter O turned into digit 0, so the argument must already
	 * use digits. Stored "AO123" matches "A0123" but not "AO123".
	 */
	private List<Permission> getPermissionsIgnoreOhs(String plateNumber) throws SQLException {
		String query = "SELECT pe.id, pe.plate_id, pe.category_id, pe.date_from, pe.date_to, pe.granted_by FROM permission pe JOIN plate p ON pe.plate_id = p.id WHERE REPLACE(p.number, 'O', '0') = ?";
		log.debug(query);

		ResultSetHandler<List<Permission>> rsh = ListHandler.linkedList(PermissionBuilder.INSTANCE);
		return queryRunner.query(query, rsh, plateNumber);
	}

	public ZTLPlate getPlate(int id) throws SQLException {
		String query = "SELECT id, number FROM plate WHERE id=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLPlateBuilder.INSTANCE), id);
	}

	public ZTLPlate getPlate(String number) throws SQLException {
		String query = "SELECT id, number FROM plate WHERE number=?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLPlateBuilder.INSTANCE), number);
	}


	public ZTLPlateDetail getPlateDetail(int plateId) throws SQLException {
		String query = "SELECT id, plate_id, veichle_id, model, color, ref FROM plate_detail WHERE plate_id = ?";
		log.debug(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLPlateDetailBuilder.INSTANCE), plateId);
	}

	/**
	 * Returns -1 instead of throwing when no plate has this number.
	 */
	public int getPlateId(String number) throws SQLException {
		String query = "SELECT id FROM plate WHERE number = ?";
		log.debug(query);
		Object obj = queryRunner.query(query, new ScalarHandler(), number);
		int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}

	/**
	 * The plate carries only this one permission, with a filled category, wrapped from an
	 * immutable single-item list.
	 */
	public ZTLPlate getPlateWithPermission(int permId) throws SQLException {
		Permission perm = getFilledPermission(permId);
		ZTLPlate ret = getFilledPlate(perm.getPlateId());
		ImmutableList<Permission> perms = ImmutableList.of(perm);
		ret.setPermissions(PermissionList.wrap(perms));
		return ret;
	}


	/**
	 * The RIGHT JOIN yields one row per permission; DISTINCT folds them back to one per plate. The
	 * private overload then loads details and permissions for each plate.
	 */
	public List<ZTLPlate> getPlatesWithPermissions(Map<String, String> params) throws SQLException {
		String where = this.getPermissionCondition(params);
		String query = "SELECT DISTINCT p.id, p.number FROM (plate p RIGHT JOIN permission pe ON p.id = pe.plate_id) LEFT JOIN plate_detail d ON p.id = d.plate_id "
				+ where
				+ ";";
		return getPlatesWithPermissions(query);
	}

	/**
	 * Paged form of the query above. It has no ORDER BY, so the order of rows across pages is left
	 * to the database.
	 */
	public List<ZTLPlate> getPlatesWithPermissions(Map<String, String> params, long start, int rowcount) throws SQLException {
		String where = this.getPermissionCondition(params);
		String query = "SELECT DISTINCT p.id, p.number FROM (plate p RIGHT JOIN permission pe ON p.id = pe.plate_id) LEFT JOIN plate_detail d ON p.id = d.plate_id "
				+ where
				+ " LIMIT " + String.valueOf(start) + ", " + String.valueOf(rowcount) + ";";
		return getPlatesWithPermissions(query);
	}

	public VeichleList getVeichles() throws SQLException {
		String query = "SELECT id, description FROM veichle ;";
		log.debug(query);
		return queryRunner.query(query, new VeichleListHandler(VeichleBuilder.INSTANCE));
	}

	/**
	 * Each has* method counts matching rows through checkExists and is true for any count above
	 * zero.
	 */
	public boolean hasDetail(int plateId) throws SQLException {
		String query = "SELECT COUNT(*) FROM plate_detail WHERE plate_id=?";
		log.debug(query);
		return checkExists(query, plateId);
	}

	public boolean hasEvents(int plateId) throws SQLException {
		String query = "SELECT COUNT(*) FROM history WHERE plate_id=?";
		log.debug(query);
		return checkExists(query, plateId);
	}


	public boolean hasPermissions(int plateId) throws SQLException {
		String query = "SELECT COUNT(*) FROM permission WHERE plate_id=?";
		log.debug(query);
		return checkExists(query, plateId);
	}

	/**
	 * As in getPermissionsIgnoreOhs, only the stored number is normalised from O to 0.
	 */
	public boolean hasPermissionsIgnoreOhs(String plateNumber) throws SQLException {
		String query = "SELECT COUNT(*) FROM permission pe JOIN plate p ON pe.plate_id = p.id"
				+ " WHERE REPLACE(p.number, 'O', '0') = ?";
		log.debug(query);
		return checkExists(query, plateNumber);
	}

	public void insertActivity(long tstamp, String username, String activity) throws SQLException {
		String query = "INSERT INTO activity_log(tstamp, user_name, activity) VALUES(?, ?, ?)";
		log.debug(query);
		Object[] params = {tstamp, username, activity};
		queryRunner.update(query, params);
	}

	/**
	 * The row is read back after inserting, so the returned camera carries the table's values for
	 * last_grab, auto_grab_flag and type_pos, which this insert does not set.
	 */
	public ZTLCamera insertCamera(long machineId, byte number, String code, String description) throws SQLException {
		String query = "INSERT INTO camera(machine_id, number, code, description) VALUES (?, ?, ?, ?);";
		log.debug(query);
		Object[] params = { machineId, number, code, description};
		queryRunner.update(query, params);
		return getCamera(machineId, number);
	}

	/**
	 * Returns the value that InsertQueryRunner.insert yields, narrowed from long to int.
	 */
	public int insertCategory(String name) throws SQLException {
		String query = "INSERT INTO category(name) VALUES(?);";
		log.debug(query);
		return (int) queryRunner.insert(query, name);
	}
	
	/**
	 * An onlyGroup of 0 is stored as NULL rather than 0; updateCategory does the same.
	 */
	public int insertCategory(String name,String flagCount,int onlyGroup) throws SQLException {
		String query = "INSERT INTO category(name,flag_count,only_group) VALUES(?, ?, ?);";
		log.debug(query);
		return (int) queryRunner.insert(query, name, flagCount, (onlyGroup == 0 ? null : onlyGroup));
	}

	/**
	 * The values are written straight into the SQL. Times are quoted in String.valueOf form
	 * (hh:mm:ss). A null exactDate is left unquoted, so it becomes SQL NULL: category 3, days 31,
	 * 08:00:00 to 18:00:00 gives "VALUES(3, 31, '08:00:00', '18:00:00', null)".
	 */
	public void insertCategoryRule(int categoryId, int days, Time hourFrom, Time hourTo, Date exactDate) throws SQLException {
		String query = "INSERT INTO category_rule(category_id, days, hour_from, hour_to, exact_date) VALUES("
				+ String.valueOf(categoryId) + ", "
				+ String.valueOf(days) + ", "
				+ "'" + String.valueOf(hourFrom) + "', "
				+ "'" + String.valueOf(hourTo) + "', "
				+ (exactDate != null ? "'" : "") + String.valueOf(exactDate) + (exactDate != null ? "'" : "") + ");";
		log.debug(query);
		queryRunner.update(query);
	}

	public void insertGate(int categoryId, long machineId, int cameraNumber) throws SQLException {
		String query = "INSERT INTO category_gate(category_id, machine_id, camera_number) VALUES("
				+ String.valueOf(categoryId) + ", "
				+ String.valueOf(machineId) + ", "
				+ String.valueOf(cameraNumber) + ");";
		log.debug(query);
		queryRunner.update(query);
	}

	/**
	 * The machine id comes from the object, not from the database, and is reused for every camera.
	 * The result is read back with getFilledMachine, so it includes the derived "(env)" cameras.
	 */
	public ZTLMachine insertMachine(ZTLMachine machine) throws SQLException {
		long machineId = machine.getId();
		this.insertMachine(machineId,
				machine.getDescription(),
				machine.getHostname(),
				machine.getPort(),
				machine.getUsername(),
				machine.getPassword());

		if (machine.hasCameras()) {
			for (ZTLCamera camera : machine.getCameras()) {
				this.insertCamera(machineId,
						camera.getNumber(),
						camera.getCode(),
						camera.getDescription());
			}
		}

		return getFilledMachine(machineId);
	}

	/**
	 * Returns an object built from the arguments, not one read back from the database.
	 */
	public ZTLMachine insertMachine(long id, String description, String hostname, int port, String username, String password) throws SQLException {
		String query = "INSERT INTO machine(id, description, hostname, port, username, password)"
				+ " VALUES (?, ?, ?, ?, ?, ?);";
		log.debug(query);

		queryRunner.update(query, id, description, hostname, port, username, password);

		return new ZTLMachine(id, description, hostname, port, username, password);
	}

	/**
	 * The new permission's id is the key that insert returns, narrowed to int. The other fields
	 * echo the arguments.
	 */
	public Permission insertPermission(int plateId, int categoryId, long dateFrom, long dateTo, String grantedBy) throws SQLException {
		String query = "INSERT INTO permission(plate_id, category_id, date_from, date_to, granted_by) VALUES(?, ?, ?, ?, ?)";
		log.debug(query);
		int id = (int) queryRunner.insert(query, plateId, categoryId, dateFrom, dateTo, grantedBy);
		return new Permission(id, plateId, categoryId, dateFrom, dateTo, grantedBy);
	}

	/**
	 * The grantedBy argument is used in place of any value the perm object holds.
	 */
	public Permission insertPermission(Permission perm, String grantedBy) throws SQLException {
		return insertPermission(perm.getPlateId(), perm.getCategoryId(), perm.getDateFrom(), perm.getDateTo(), grantedBy);
	}

	/**
	 * The plate is read back by its new id, so the result reflects what was stored.
	 */
	public ZTLPlate insertPlate(String number) throws SQLException {
		String query = "INSERT INTO plate(number) VALUES(?)";
		log.debug(query);
		int id = (int) queryRunner.insert(query, number);
		return getPlate(id);
	}

	/**
	 * Stores only plate_id; vehicle, model, color and ref take the table's defaults.
	 * insertPlatesAndDetails relies on this.
	 */
	public void insertPlateDetail(int plateId) throws SQLException {
		String query = "INSERT INTO plate_detail(plate_id) VALUES(?)";
		log.debug(query);
		queryRunner.update(query, plateId);
	}

	public void insertPlateDetail(int plateId, String veichleId, String model, String color, String ref) throws SQLException {
		String query = "INSERT INTO plate_detail(plate_id, veichle_id, model, color, ref) VALUES(?, ?, ?, ?, ?)";
		log.debug(query);
		Object[] params = {plateId, veichleId, model, color, ref};
		queryRunner.update(query, params);
	}

	public void insertPlateDetail(int plateId, String veichleId, String model, String color) throws SQLException {
		String query = "INSERT INTO plate_detail(plate_id, veichle_id, model, color) VALUES(?, ?, ?, ?)";
		log.debug(query);
		Object[] params = {plateId, veichleId, model, color};
		queryRunner.update(query, params);
	}
	public void insertPlateDetail(ZTLPlateDetail detail) throws SQLException {
		insertPlateDetail(detail.getPlateId(), detail.getVeichleId(), detail.getModel(), detail.getColor(), detail.getRef());
	}

	/**
	 * Sets validation_tstamp to -1. The validated queries test validation_tstamp >= 0, so the
	 * event counts as unvalidated again, now linked to plateRead.
	 */
	public void invalidateEvent(int id, ZTLPlate plateRead) throws SQLException {
		String query = "UPDATE history SET plate_id = ?, plate_number = ?, validation_tstamp = -1 WHERE id = ?;";
		log.debug(query);
		queryRunner.update(query, plateRead.getId(), plateRead.getNumber(), id);
	}

	public void updateDoFineFlagEvent(int id, boolean doFineFlag) throws SQLException {
		String query = "UPDATE history SET do_fine = ? WHERE id = ?;";
		log.debug(query);
		queryRunner.update(query, doFineFlag, id);
	}
	
	public boolean machineExists(long id) throws SQLException {
		String query = "SELECT COUNT(*) FROM machine WHERE id=?";
		log.debug(query);
		return checkExists(query, id);
	}

	public boolean plateExists(String number) throws SQLException {
		String query = "SELECT COUNT(*) FROM plate WHERE number=?";
		log.debug(query);
		return checkExists(query, number);
	}

	/**
	 * Runs four lookups: plate and its detail, machine, and camera by machine id and camera
	 * number. Any of them can be null when the referenced row is gone.
	 */
	public void populateEvent(HistoryEvent event) throws SQLException {
		long machineId = event.getMachineId();
		ZTLPlate plate = getFilledPlate(event.getPlateId());
		ZTLMachine machine = getMachine(machineId);
		ZTLCamera camera = getCamera(machineId, event.getCameraNumber());
		event.setPlate(plate);
		event.setMachine(machine);
		event.setCamera(camera);
	}

	/**
	 * Deletes every authorized event, fined or not, and returns the number of rows removed.
	 */
	public int rottamaEventi() throws SQLException {
		String query = "DELETE FROM history WHERE authorization_flag='" + ServletUtil.boolean2String(true) + "';";
		log.debug(query);
		return queryRunner.update(query);
	}

	/**
	 * Does nothing when no plate has this number.
	 */
	public void rottamaTarga(String plateNumber) throws SQLException {
		ZTLPlate plate = getPlate(plateNumber);
		if (plate != null) {
			rottamaTarga(plate.getId());
		}
	}

	/**
	 * A plate that any history event or permission still refers to is left alone. Otherwise its
	 * detail row goes first, then the plate.
	 */
	public void rottamaTarga(int plateId) throws SQLException {
		if (hasEvents(plateId) || hasPermissions(plateId)) {
			return;
		}

		// Rottama: DELETE da plate_detail, da plate
		deletePlateDetail(plateId);
		deletePlate(plateId);
	}
	
	/**
	 * The timestamp of the last grabbed reading; insertHistoryEvents sets it after each batch.
	 */
	public void setLastGrab(long machineId, byte camera, long lastGrab) throws SQLException {
		String query = "UPDATE camera SET last_grab=" + lastGrab + " WHERE machine_id=" + machineId + " AND number=" + camera + ";";
		log.debug(query);
		queryRunner.update(query);
	}

	public void updateAuthorizationFlag(int eventId, boolean flag) throws SQLException {
		String query = "UPDATE history SET authorization_flag='" + ServletUtil.boolean2String(flag) + "' WHERE id=" + String.valueOf(eventId) + ";";
		log.debug(query);
		queryRunner.update(query);
	}

	public void updateCamera(long machineId, ZTLCamera camera) throws SQLException {
		updateCamera(machineId, camera.getNumber(), camera.getCode(), camera.getDescription(), camera.getTypePos());
	}

	/**
	 * typePos must not be null. An empty string leaves type_pos unchanged, and the bound arguments
	 * are chosen to match the two or three placeholders that are present.
	 */
	public void updateCamera(long machineId, byte number, String code, String description, String typePos) throws SQLException {
		String typeUpdate = typePos.isEmpty() ? "" : ", type_pos=?";
		String query = "UPDATE camera SET code=?, description=?" + typeUpdate + " WHERE machine_id=" + String.valueOf(machineId) + " AND number=" + String.valueOf(number) + ";";
		log.debug(query);
		if (typePos.isEmpty()) {
			queryRunner.update(query, code, description);
		} else {
			queryRunner.update(query, code, description, typePos);
		}
	}

	public void updateCategory(int id, String name, String flagCount,int onlyGroup) throws SQLException {
		String query = "UPDATE category SET name = ? ,flag_count = ?, only_group = ? WHERE id=" + String.valueOf(id) + ";";
		log.debug(query);
		queryRunner.update(query, name, flagCount, (onlyGroup == 0 ? null : onlyGroup));
	}


	public void updateFinedEvent(int id, boolean finedFlag) throws SQLException {
		String query = "UPDATE history SET fined_flag = '" + ServletUtil.boolean2String(finedFlag) + "' WHERE id = " + String.valueOf(id) + ";";
		log.debug(query);
		queryRunner.update(query);
	}

	public void updateGrabberFlag(boolean flag, long machineId, byte cameraNumber) throws SQLException {
		String query = "UPDATE camera SET auto_grab_flag='" + ServletUtil.boolean2String(flag) + "' WHERE machine_id=" + String.valueOf(machineId) + " AND number=" + String.valueOf(cameraNumber) + ";";
		log.debug(query);
		queryRunner.update(query);
	}

	/**
	 * Existing cameras are updated by number; a camera in the object with no row is not created by
	 * this. The result is read back with getFilledMachine.
	 */
	public ZTLMachine updateMachine(ZTLMachine machine) throws SQLException {
		long machineId = machine.getId();
		this.updateMachine(machineId,
				machine.getDescription(),
				machine.getHostname(),
				machine.getPort(),
				machine.getUsername(),
				machine.getPassword());

		if (machine.hasCameras()) {
			for (ZTLCamera cam : machine.getCameras()) {
				this.updateCamera(machineId, cam);
			}
		}

		return getFilledMachine(machineId);
	}


	public void updateMachine(long id, String description, String hostname, int port, String username, String password) throws SQLException {
		String query = "UPDATE machine SET "
				+ "description=?,"
				+ " hostname=?,"
				+ " port=?,"
				+ " username=?,"
				+ " password=?"
				+ " WHERE id=?;";
		log.debug(query);
		queryRunner.update(query, description, hostname, port, username, password, id);
	}

	/**
	 * Only category and dates change; plate and granted_by stay as stored. The returned copy is
	 * built from perm, not read back.
	 */
	public Permission updatePermission(Permission perm) throws SQLException {
		String query = "UPDATE permission SET category_id=?, date_from=?, date_to=? WHERE id=?";
		log.debug(query);
		queryRunner.update(query, perm.getCategoryId(), perm.getDateFrom(), perm.getDateTo(), perm.getId());
		return new Permission(perm.getId(), perm.getPlateId(), perm.getCategoryId(), perm.getDateFrom(), perm.getDateTo(), perm.getGrantedBy());
	}


	public void updatePlateDetail(int plateId, String veichleId, String model, String color, String ref) throws SQLException {
		String query = "UPDATE plate_detail SET veichle_id=?, model=?, color=?, ref=? WHERE plate_id=?";
		log.debug(query);
		Object[] params = {veichleId, model, color, ref, plateId};
		queryRunner.update(query, params);
	}

	public void updatePlateDetail(int plateId, String veichleId, String model, String color) throws SQLException {
		String query = "UPDATE plate_detail SET veichle_id=?, model=?, color=? WHERE plate_id=?";
		log.debug(query);
		Object[] params = {veichleId, model, color, plateId};
		queryRunner.update(query, params);
	}
	
	public void updatePlateDetail(ZTLPlateDetail detail) throws SQLException {
		updatePlateDetail(detail.getPlateId(), detail.getVeichleId(), detail.getModel(), detail.getColor(), detail.getRef());
	}

	/**
	 * A validation_tstamp of the current time (0 or more) is what every validated query tests for.
	 */
	public void validateEvent(int id) throws SQLException {
		String query = "UPDATE history SET validation_tstamp=? WHERE id = ?;";
		log.debug(query);
		queryRunner.update(query, System.currentTimeMillis(), id);
	}

	/**
	 * Validates the event and, in the same statement, relinks it to the corrected plate.
	 */
	public void validateEvent(int id, ZTLPlate newPlate) throws SQLException {
		String query = "UPDATE history SET plate_id=?, plate_number=?, validation_tstamp=? WHERE id=?";
		log.debug(query);
		queryRunner.update(query, newPlate.getId(), newPlate.getNumber(), System.currentTimeMillis(), id);
	}

	public long validationCountEvents() throws SQLException {
		String query = "SELECT COUNT(*) FROM history WHERE authorization_flag = '"
				+ ServletUtil.boolean2String(false) + "' AND fined_flag = 'N';";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	public long validatedNotAuthorizatedCountEvents() throws SQLException {
		String query = "SELECT COUNT(*) FROM history WHERE authorization_flag = 'N' AND validation_tstamp >= 0 AND fined_flag = 'N';";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * Zero-based position among unauthorized, unfined events ordered by tstamp. An offset past the
	 * end makes the scalar null, so the Long cast then fails.
	 */
	public int validationGetEventByOffset(long offset) throws SQLException {
		String query = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N'  ORDER BY tstamp LIMIT ?, 1;";
		log.debug(query);

		return ((Long) queryRunner.query(query, new ScalarHandler(), offset)).intValue();
	}

	/**
	 * Counts the events at or before this event's tstamp and subtracts one to get a zero-based
	 * offset. The third oldest gives 3 - 1 = 2. Events sharing a tstamp all count, so a tie gives
	 * the position of the last in the group.
	 */
	public long validationGetEventOffset(int id) throws SQLException {
		String query = "SELECT COUNT(*) FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' AND tstamp <= (SELECT tstamp FROM history WHERE id = ?);";
		log.debug(query);

		long count = (Long) queryRunner.query(query, new ScalarHandler(), id);
		return count - 1;
	}

	/**
	 * Validated, unfined events grouped by plate number and then time, each populated with plate,
	 * machine and camera.
	 */
	public HistoryEventList validatedGetEvents() throws SQLException {
		String query = "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ "WHERE h.fined_flag = 'N' AND h.validation_tstamp >= 0"
				+ " ORDER BY h.plate_number,h.tstamp";
		log.debug(query);

		HistoryEventList ret = queryRunner.query(query, new HistoryEventListHandler(HistoryEventBuilder.INSTANCE));
		for (int i = 0; i < ret.size(); i++) {
			HistoryEvent event = ret.get(i);
			populateEvent(event);
		}
		return ret;
	}

	public HistoryEventList validationGetEvents() throws SQLException {
		String query = "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ "WHERE h.fined_flag = 'N' AND h.authorization_flag = '" + ServletUtil.boolean2String(false) + "'"
				+ "ORDER BY h.plate_number,h.tstamp";
		log.debug(query);
		HistoryEventList ret = queryRunner.query(query, new HistoryEventListHandler(HistoryEventBuilder.INSTANCE));
		for (int i = 0; i < ret.size(); i++) {
			HistoryEvent event = ret.get(i);
			populateEvent(event);
		}
		return ret;
	}

	/**
	 * The page must not be empty: the first and last rows are read without a check. The next and
	 * previous ids are the nearest events outside the page by tstamp. Positions are 1-based
	 * against the full count: start 10 and count 57 label the first row "11/57".
	 */
	public HistoryEventList validationGetEvents(int currentId, long start, int rowcount) throws SQLException {
		String query = "SELECT h.id, h.tstamp, h.number, h.plate_id, h.plate_number, h.machine_id, h.camera_number, h.authorization_flag, h.validation_tstamp, h.confidence_flag, h.fined_flag, h.do_fine FROM history h"
				+ " LEFT OUTER JOIN plate_detail d ON (h.plate_id = d.plate_id)"
				+ " LEFT OUTER JOIN machine m ON (h.machine_id = m.id)"
				+ " LEFT OUTER JOIN camera c ON (h.camera_number = c.number) AND (h.machine_id = c.machine_id) "
				+ "WHERE h.fined_flag = 'N' AND h.authorization_flag = '" + ServletUtil.boolean2String(false) + "'"
				+ "ORDER BY h.tstamp"
				+ " LIMIT " + String.valueOf(start) + ", " + String.valueOf(rowcount) + ";";
		log.debug(query);

		HistoryEventList ret = queryRunner.query(query, new HistoryEventListHandler(HistoryEventBuilder.INSTANCE));
		ret.setCurrent(currentId);

		HistoryEvent first = ret.get(0);
		HistoryEvent last = ret.get(ret.size() - 1);
		long count = validationCountEvents();
		ret.setNextId(validationGetNextId(last.getTstamp()));
		ret.setPreviousId(validationGetPreviousId(first.getTstamp()));
		for (int i = 0; i < ret.size(); i++) {
			HistoryEvent event = ret.get(i);
			populateEvent(event);
			event.setPosition(String.valueOf((start + i + 1)) + "/" + String.valueOf(count));
		}

		return ret;
	}

	/**
	 * This and the lookups below return -1 when no row matches.
	 */
	public int validationGetFirstId() throws SQLException {
		String sql = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' ORDER BY tstamp LIMIT 1;";
		log.debug(sql);

		Object obj = queryRunner.query(sql, new ScalarHandler());
		final int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}

	/**
	 * The oldest unauthorized, unfined event that is still unvalidated (validation_tstamp < 0).
	 */
	public int validationGetFirstIdToValidate() throws SQLException {
		String sql = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' AND validation_tstamp < 0 ORDER BY tstamp LIMIT 1;";
		log.debug(sql);

		Object obj = queryRunner.query(sql, new ScalarHandler());
		final int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}

	public int validationGetLastId() throws SQLException {
		String sql = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' ORDER BY tstamp DESC LIMIT 1;";
		log.debug(sql);

		Object obj = queryRunner.query(sql, new ScalarHandler());
		final int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}

	/**
	 * Strictly later tstamp, so an event with the same tstamp as the given one is skipped.
	 */
	public int validationGetNextId(long tstamp) throws SQLException {
		String sql = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' AND tstamp > "
				+ String.valueOf(tstamp)
				+ " ORDER BY tstamp LIMIT 1;";
		log.debug(sql);

		Object obj = queryRunner.query(sql, new ScalarHandler());
		final int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}


	/**
	 * Strictly earlier tstamp, newest first. The int result is widened to the long return type.
	 */
	public long validationGetPreviousId(long tstamp) throws SQLException {
		String sql = "SELECT id FROM history WHERE fined_flag = 'N' AND authorization_flag = 'N' AND tstamp < "
				+ String.valueOf(tstamp)
				+ " ORDER BY tstamp DESC LIMIT 1;";
		log.debug(sql);

		Object obj = queryRunner.query(sql, new ScalarHandler());
		final int ret;
		if (obj == null) {
			ret = -1;
		} else {
			ret = ((Long) obj).intValue();
		}
		return ret;
	}

	/**
	 * An empty builder gets WHERE, any later call gets AND. Every condition passed in ends with a
	 * space, so two calls give "WHERE a = 1 AND b = 2 ".
	 */
	private void appendCondition(StringBuilder sb, String cond) {
		sb
		.append(sb.length() > 0 ? "AND " : "WHERE ")
		.append(cond);
	}

	// Escapes a value embedded in a single-quoted SQL string literal
	private static String escapeSql(String value) {
		// Backslashes are doubled, and single quotes are doubled the SQL way: O'Neil becomes
		// O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * The query must be a COUNT with exactly one placeholder, bound to value.
	 */
	private boolean checkExists(String query, Object value) throws SQLException {
		long count = queryRunner.query(query, new ScalarHandler<Long>(), value);
		return count > 0;
	}

	/**
	 * Missing or empty keys add nothing; Map.get returns null and isNotEmpty rejects it.
	 * grantedBy_exact and grantedBy can both apply and are ANDed. The category filter matches by
	 * name substring through a subquery on category ids.
	 */
	private String getPermissionCondition(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		String plateNumber = params.get("plateNumber");
		String category = params.get("category");
		String ref = params.get("ref");
		String grantedBy = params.get("grantedBy");
		String grantedBy_exact=params.get("grantedBy_exact");
		if(StringUtils.isNotEmpty(grantedBy_exact))
		{
			appendCondition(sb, "pe.granted_by = '" + escapeSql(grantedBy_exact) + "' ");

		}
		if (StringUtils.isNotEmpty(grantedBy)) {
			appendCondition(sb, "pe.granted_by LIKE '%" + escapeSql(grantedBy) + "%' ");
		}
		if (StringUtils.isNotEmpty(plateNumber)) {
			appendCondition(sb, "p.number LIKE '%" + escapeSql(plateNumber) + "%' ");
		}
		if (StringUtils.isNotEmpty(ref)) {
			appendCondition(sb, "d.ref LIKE '%" + escapeSql(ref) + "%' ");
		}
		if (StringUtils.isNotEmpty(category)) {
			appendCondition(sb, "pe.category_id IN (SELECT id FROM category WHERE name LIKE '%" + escapeSql(category) + "%') ");
		}

		return sb.toString();
	}

	/**
	 * Each plate gets its detail, its permissions and each permission's basic category, without
	 * rules or gates: 2 + n extra queries for a plate with n permissions.
	 */
	private List<ZTLPlate> getPlatesWithPermissions(String query) throws SQLException {
		log.debug(query);
		List<ZTLPlate> ret = queryRunner.query(query, ListHandler.arrayList(ZTLPlateBuilder.INSTANCE));
		if (ret != null) {
			for (ZTLPlate plate : ret) {
				plate.setDetail(getPlateDetail(plate.getId()));
				List<Permission> perms = getPermissions(plate.getId());
				if (perms != null) {
					for (Permission perm : perms) {
						perm.setCategory(getCategory(perm.getCategoryId()));
					}
				}
				plate.setPermissions(PermissionList.wrap(perms));
			}
		}
		return ret;
	}

	/**
	 * All four keys must be present: a missing timestamp makes Long.valueOf throw, and a missing
	 * username or activity fails on isEmpty. A timestamp of 0 or less means no bound.
	 */
	private String getReportCondition(ZTLParameters params) {
		StringBuilder sb = new StringBuilder();
		Long tstampFrom = Long.valueOf(params.get("tstampFrom"));
		Long tstampTo = Long.valueOf(params.get("tstampTo"));
		String username = params.get("username");
		String activity = params.get("activity");

		if (tstampFrom > 0) {
			appendCondition(sb, "tstamp >= " + tstampFrom + " ");
		}
		if (tstampTo > 0) {
			appendCondition(sb, "tstamp <= " + tstampTo + " ");
		}
		if (!username.isEmpty()) {
			appendCondition(sb, "user_name = '" + escapeSql(username) + "' ");
		}
		if (!activity.isEmpty()) {
			appendCondition(sb, "activity like '%" + escapeSql(activity) + "%' ");
		}

		return sb.toString();

	}

	/**
	 * Only ever tightens the upper bound: tstampTo is set when it is missing, 0 or less (no bound)
	 * or later than stamp, and a smaller existing value is kept.
	 */
	private void minimizeStampTo(ZTLParameters params, long stamp) {
		String oldValue = params.get("tstampTo");
		// tstampTo "0" with stamp 5000 becomes "5000"; tstampTo "3000" with stamp 5000 is kept.
		if (oldValue == null || Long.valueOf(oldValue) <= 0 || (Long.valueOf(oldValue) > stamp)) {
			params.put("tstampTo", Long.toString(stamp));
		}
	}

	/**
	 * Missing keys take defaults that switch their filter off: 0 for the timestamps, -1 for
	 * machine and camera, empty for the strings. Both the typed plate number and the stored one
	 * have O turned into 0. cameraNumber has to parse as a byte (-128 to 127). validatedFlag "Y"
	 * selects validation_tstamp >= 0, and any other non-empty value selects < 0.
	 */
	private String getSearchConditionIgnoreOh(ZTLParameters params) {
		StringBuilder sb = new StringBuilder();

		Long tstampFrom = Long.valueOf(getFromParams(params, "tstampFrom", "0"));
		Long tstampTo = Long.valueOf(getFromParams(params, "tstampTo", "0"));
		Long machineId = Long.valueOf(getFromParams(params, "machineId", "-1"));
		Byte cameraNumber = Byte.valueOf(getFromParams(params, "cameraNumber", "-1"));
		String plateNumber = getFromParams(params, "plateNumber", "").replace("O", "0");
		String finedFlag = getFromParams(params, "finedFlag", "");
		String validatedFlag = getFromParams(params, "validatedFlag", "");
		String authorized = getFromParams(params, "authorized", "");

		String veichleId = getFromParams(params, "veichleId", "");
		String model = getFromParams(params, "model", "");
		String color = getFromParams(params, "color", "");


		if (tstampFrom > 0) {
			appendCondition(sb, "h.tstamp >= " + tstampFrom + " ");
		}
		if (tstampTo > 0) {
			appendCondition(sb, "h.tstamp <= " + tstampTo + " ");
		}
		if (machineId >= 0) {
			appendCondition(sb, "h.machine_id = " + machineId + " ");
		}
		if (cameraNumber >= 0) {
			appendCondition(sb, "h.camera_number = " + cameraNumber + " ");
		}
		if (!plateNumber.isEmpty()) {
			appendCondition(sb, "REPLACE(h.plate_number, 'O', '0') like '%" + escapeSql(plateNumber) + "%' ");
		}
		if (!finedFlag.isEmpty()) {
			appendCondition(sb, "h.fined_flag = '" + escapeSql(finedFlag) + "' ");
		}
		if (!validatedFlag.isEmpty()) {
			String cond = "Y".equals(validatedFlag) ? ">=" : "<";
			appendCondition(sb, "h.validation_tstamp " + cond + " 0 ");
		}
		if (!authorized.isEmpty()) {
			appendCondition(sb, "h.authorization_flag = '" + escapeSql(authorized) + "' ");
		}


		if (!veichleId.isEmpty()) {
			appendCondition(sb, "d.veichle_id = '" + escapeSql(veichleId) + "' ");
		}
		if (!model.isEmpty()) {
			appendCondition(sb, "d.model like '%" + escapeSql(model) + "%' ");
		}
		if (!color.isEmpty()) {
			appendCondition(sb, "d.color like '%" + escapeSql(color) + "%' ");
		}

		return sb.toString();
	}


	/**
	 * containsKey rather than a null check: a key present with a null value returns null, not the
	 * default.
	 */
	private String getFromParams(ZTLParameters params, String param, String defaultValue) {
		return params.containsKey(param) ? params.get(param) : defaultValue;
	}

	/**
	 * For n stored cameras the list ends with 2n entries: the originals, then one "(env)" camera
	 * per original built from its description and true. The size is read before the loop so
	 * appended entries are not visited again; otherwise the loop would never end.
	 */
	private void populateCameras(ZTLMachine m) throws SQLException {
		List<ZTLCamera> cameras = getCameras(m.getId());
		int size = cameras.size();
		for (int i = 0; i < size; ++i) {
			ZTLCamera cam = new ZTLCamera(cameras.get(i).getDescription() + "(env)", true);
			cameras.add(cam);
		}
		m.setCameras(cameras);
	}

	public long countLicense() throws SQLException {
		String query = "SELECT COUNT(*) FROM license";
		log.debug(query);
		return queryRunner.query(query, new ScalarHandler<Long>());
	}

	/**
	 * Takes whichever single row comes first; there is no ORDER BY.
	 */
	public ZTLLicense getLicense() throws SQLException {
		String query = "SELECT id, serial, signature FROM license LIMIT 1";
		log.trace(query);
		return queryRunner.query(query, ObjectHandler.create(ZTLLicenseBuilder.INSTANCE));
	}

	/**
	 * No WHERE clause: every row in license gets the new serial and signature.
	 */
	public void updateLicense(String serial, String signature) throws SQLException {
		String query = "UPDATE license SET serial=?, signature=? ";
		log.debug(query);
		Object[] params = {serial, signature};
		queryRunner.update(query, params);
	}
	
	/**
	 * Loads a SQL script from the classpath and hands its stream to the engine. The stream is
	 * closed in finally whether or not execute throws.
	 */
	private static void execute(DatabaseEngine dbe, String scriptName) throws SQLException {
		InputStream is = ZTLPlatesDatabaseLayer.class.getResourceAsStream(scriptName);
		try {
			dbe.execute(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}	
	
	/**
	 * Reads db_version from the application table when it exists, as a String parsed to int. Older
	 * schemas are inferred from their shape: a license table means 2, an InnoDB plate table means
	 * 1, anything else 0.
	 */
	private static int getDbVersion(DatabaseEngine dbe, QueryRunner qr) throws SQLException {
		int ret;
		if (dbe.tableExists("plates", "application")) {
			ret = Integer.parseInt((String) qr.query("SELECT value FROM application WHERE `key`=?", new ScalarHandler(), "db_version"));
		} else if (dbe.tableExists("plates", "license")) {
			ret = 2;
		} else {
			String engine = dbe.getTableEngine("plates", "plate");
			if ("InnoDB".equals(engine)) {
				ret = 1;
			} else {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Plates are batch-inserted first, so each number below resolves to an id. A detail row is
	 * added only when missing, so a number repeated in events gets one detail.
	 */
	public void insertPlatesAndDetails(List<LogEvent> events) throws SQLException {
		insertPlates(events);

		for (LogEvent le : events) {
			int plateId = getPlateId(le.getNumber());
			if (getPlateDetail(plateId) == null) {
				insertPlateDetail(plateId);
			}
		}
	}

	/**
	 * One single-value row per event; IGNORE turns rows that hit an existing key into no-ops, so
	 * repeated numbers do not fail the batch.
	 */
	private void insertPlates(List<LogEvent> events) throws SQLException {
		Object[][] params = new Object[events.size()][1];
		int i = 0;
		for (LogEvent event : events) {
			params[i++][0] = event.getNumber();
		}
		queryRunner.batch("INSERT IGNORE INTO plate(number) VALUES(?)", params);
	}

	/**
	 * Call insertPlatesAndDetails on the same events first: SQL_HISTORY_INSERT copies plate_id
	 * from the plate table and inserts nothing for an unknown number. The number fills three
	 * slots: number, plate_number and the lookup.
	 */
	public void insertHistoryEvents(List<LogEvent> events, long machineId, byte cameraNumber) throws SQLException {
		Object[][] params = new Object[events.size()][7];
		int i = 0;
		for (LogEvent event : events) {
			params[i][0] = event.getTstamp();
			params[i][1] = event.getNumber();
			params[i][2] = event.getNumber();
			params[i][3] = machineId;
			params[i][4] = cameraNumber;
			params[i][5] = event.getConfidenceFlag();
			params[i][6] = event.getNumber();
			++i;
		}

		queryRunner.batch(SQL_HISTORY_INSERT, params);

		// last_grab takes the tstamp of the list's last element, not the largest tstamp, so events
		// are expected in time order. An empty list leaves it unchanged.
		if (!events.isEmpty()) {
			LogEvent lastEvent = events.get(events.size() - 1);
			setLastGrab(machineId, cameraNumber, lastEvent.getTstamp());
		}
	}
	
	public void deleteAllNonTemporaryPermissions() throws SQLException {
		// Only permissions whose category exists and is not named TEMP are deleted; a permission
		// whose category row is missing is kept.
		String query = "delete from `permission` where exists (select c.`name` from category c  WHERE c.id = category_id AND c.`name` != 'TEMP')";
		log.debug(query);
		queryRunner.update(query);
	}

	/**
	 * Exact match on both tstamp and the number as read; more than one row can come back.
	 */
	public List<HistoryEvent> findByTimestampAndNumber(long tstamp, String number) throws SQLException {
		String q = "SELECT id, tstamp, number, plate_id, plate_number, machine_id, camera_number, authorization_flag, validation_tstamp, confidence_flag, fined_flag, do_fine FROM history WHERE tstamp=? and number=?";
		return queryRunner.query(q, ListHandler.linkedList(HistoryEventBuilder.INSTANCE), tstamp, number);
	}
}
