/*
 * Builds parameterized SQL bundles that store, read and delete the asset rows of one order, and
 * rebuilds the order's asset set and per-copy label/value maps from a result row set. save writes
 * one row per label/value pair when transform parameters exist, and otherwise one bare row per
 * selected asset. update chains delete and save into one bundle, so an order's rows are replaced
 * as a whole. setRowSet relies on all rows of one copy coming back next to each other, which the
 * copyId grouping in its inner loop needs.
 */
package se.c2.business.order;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionResultSet;
import se.c2.data.access.PersistentObject;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

public class AssetOrder implements PersistentObject {
	private Integer orderId;
	/**
	 * Holds the selected assets; setAssets casts any AssetSet to SelectionResultSet, so a
	 * different implementation fails with ClassCastException.
	 */
	private SelectionResultSet assets;
	/**
	 * One map per asset copy: the "assetId" key names the asset, and every other key is a label
	 * mapped to its value.
	 */
	private List<Map<String, String>> parameters;
	private static Logger logger = LoggerFactory.getLogger(AssetOrder.class);

	public AssetOrder() {
	}

	public AssetOrder(Integer orderId) {
		this.orderId = orderId;
		assets = null;
		parameters = null;
	}

	public AssetSet getAssetSet() {
		return assets;
	}

	@SuppressWarnings("unchecked")
	public Enumeration<Asset> getAssets() {
		Enumeration<Asset> enumeration = null;
		if (assets != null) {
			enumeration = assets.assets();
		}

		return enumeration;
	}

	public void setAssets(AssetSet assets) {
		this.assets = (SelectionResultSet) assets;
	}

	public List<Map<String, String>> getParameters() {
		return parameters;
	}

	public void setParameters(List<Map<String, String>> param) {
		this.parameters = param;
	}

	@Override
	public StatementBundle save() {
		StatementBundle stmt = new StatementBundle();

		if (parameters != null && !parameters.isEmpty()) {
			// Counts maps, not entries, so all rows from one map share a copyId and the index
			// tells repeated copies of the same asset apart.
			int i = 0;
			for (Map<String, String> hash : parameters) {
				String id = hash.get("assetId");

				// The "assetId" entry is stored as a label row too. For example, {assetId=7,
				// dpi=300} as the first map gives two inserts with copyId "7_0", labelled
				// "assetId" and "dpi", in HashMap iteration order.
				for (Map.Entry<String, String> entry : hash.entrySet()) {

					stmt.appendSql(" INSERT INTO AssetOrder (orderId,assetId,copyId,label,value) VALUES (?,?,?,?,?);");
					stmt.addValue(orderId);
					stmt.addValue(id);
					stmt.addValue(id + "_" + i);
					stmt.addValue(entry.getKey());
					stmt.addValue(entry.getValue());
				}
				i++;

			}

		} else if (assets != null) {

			for (Asset asset : assets.getAssets()) {
				stmt.appendSql(" INSERT INTO AssetOrder(orderId,assetId) VALUES (?,?);");
				stmt.addValue(orderId);
				stmt.addValue(asset.getAssetId());

			}
		}

		if (stmt.getSQL().isEmpty()) {
			stmt = null;
		}
		logger.debug("--AssetOrder::save()" + stmt);

		return stmt;
	}

	@Override
	public StatementBundle retrieve() {
		StatementBundle stmt = new StatementBundle();
		// Joins Asset to also load each asset's family and machine type, and orders by assetId so
		// that setRowSet sees the rows of one asset together.
		stmt.appendSql("SELECT AO.assetId AS ASS_assetId , AO.orderId AS ASS_orderId , AO.copyId AS ASS_copyId , "
				+ "AO.value AS ASS_value , AO.label AS ASS_label , A.familyId AS ASS_family , A.machineType AS ASS_machineType FROM [AssetOrder] AO , Asset A "
				+ "WHERE AO.orderId=? AND A.assetId=AO.assetId ORDER BY AO.assetId");
		stmt.addValue(orderId);
		logger.debug("--retrieve() " + stmt);
		return stmt;

	}

	@Override
	public StatementBundle delete() {
		StatementBundle stmt = null;
		// Without an order id there is nothing to scope the delete by, so null is returned.
		if (orderId != null) {
			stmt = new StatementBundle();
			stmt.appendSql(" DELETE FROM [AssetOrder] WHERE orderId=?;");
			stmt.addValue(orderId);

		}

		return stmt;
	}

	@Override
	public StatementBundle update() {
		StatementBundle stmt = null;

		// Nothing is saved unless a delete was built, so a null orderId makes the whole update
		// null. Running the delete first lets the save re-insert every row without duplicating old
		// ones.
		StatementBundle stmtDelete = delete();

		if (stmtDelete != null) {

			stmt = stmtDelete;
			StatementBundle save = save();

			if (save != null)
				stmt.merge(save);
		}

		return stmt;
	}

	@Override
	public StatementBundle retrieve(Map parameters) {

		// TOPTEN wins over assetId when both keys are present, and with neither key the method
		// returns null.
		if (parameters.get("TOPTEN") != null)
			return retrieveTopTen();

		Object assetId = parameters.get("assetId");

		if (assetId != null) {
			return retrieveByAssetOrderId(assetId);
		}

		return null;
	}

	private StatementBundle retrieveByAssetOrderId(Object assetId) {
		StatementBundle stmt = new StatementBundle();

		stmt.appendSql("SELECT AO.assetId AS ASS_assetId , AO.orderId AS ASS_orderId , AO.copyId AS ASS_copyId , " + "AO.value AS ASS_value , AO.label AS ASS_label "
				+ "FROM [AssetOrder] AO  WHERE AO.orderId=? AND AO.assetId=?");
		stmt.addValue(orderId);
		stmt.addValue(assetId);
		return stmt;

	}

	private StatementBundle retrieveTopTen() {
		StatementBundle stmt = new StatementBundle();

		// Counts distinct orders per asset across the whole table and keeps the ten assets ordered
		// most often. No order id is bound.
		stmt.appendSql("SELECT TOP 10 AO.assetId AS ASS_assetId, count(DISTINCT AO.orderId) AS AMOUNT " + "FROM [AssetOrder] AO  GROUP BY assetId ORDER BY AMOUNT DESC");
		return stmt;

	}

	@Override
	public StatementBundle delete(Map parameters) {
		Object assetId = parameters.get("assetId");

		// A single assetId wins over ALL_ASSETS; with neither key the result is null.
		if (assetId != null) {
			return deleteByAssetOrderId(assetId);
		} else {

			Object assetIdsObj = parameters.get("ALL_ASSETS");
			if (assetIdsObj != null) {
				return deleteAssets(assetIdsObj);
			}
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	private StatementBundle deleteAssets(Object assetIdsObj) {

		StatementBundle stmt = new StatementBundle();
		// The value must be a List, or the cast throws. An empty list gives a bundle with no SQL
		// rather than an invalid "IN ()".
		List assetIds = (List) assetIdsObj;
		if (assetIds.isEmpty()) {
			return stmt;
		}

		stmt.appendSql("DELETE FROM AssetOrder WHERE assetId IN (");

		int i;
		// Adds a placeholder with a comma for all but the last id, and the last one closes the
		// list. For [3,5,9] this gives "IN (?,?,?)" bound to 3, 5 and 9.
		for (i = 0; i < assetIds.size() - 1; i++) {

			stmt.appendSql("?,");
			stmt.addValue(assetIds.get(i));
		}

		stmt.appendSql("?)");
		stmt.addValue(assetIds.get(i));

		return stmt;
	}

	private StatementBundle deleteByAssetOrderId(Object assetId) {
		StatementBundle stmt = new StatementBundle();
		stmt.appendSql(" DELETE FROM [AssetOrder] WHERE assetId=? ; ");
		stmt.addValue(assetId);

		return stmt;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.c2.data.access.PersistentObject#setRowSet(se.c2.data.access. RowSet)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setRowSet(RowSet rowset) {
		// Rebuilds both the asset set and the parameter list from scratch. The asset set is
		// replaced even for an empty row set, while parameters stays as it was in that case.
		String nextId = "";
		Map<String, String> hash = null;
		// Ids already added, so each asset enters the set once, however many label rows it has.
		List<Integer> ids = new ArrayList<Integer>();
		assets = new SelectionResultSet();
		if ((rowset != null) && (!rowset.isEmpty())) {
			parameters = new ArrayList<Map<String, String>>();

			// Each pass reads the current row and must advance the row set itself, through next()
			// in one of the two branches below, or the loop would not end.
			while (rowset.hasNext()) {
				logger.debug("RowSet");
				Object dbAssetId = rowset.getElement("ASS_assetId");
				Object dbOrderId = rowset.getElement("ASS_orderId");
				logger.debug("orderId=  " + dbOrderId);
				Object dbAssetFamilyId = rowset.getElement("ASS_family");
				logger.debug("assetfamily=  " + dbAssetFamilyId);
				Object dbAssetMachine = rowset.getElement("ASS_machineType");
				Object dbValue = rowset.getElement("ASS_value");
				logger.debug("value=  " + dbValue);
				Object dbLabel = rowset.getElement("ASS_label");
				logger.debug("label=  " + dbLabel);
				Object dbCopyId = rowset.getElement("ASS_copyId");
				logger.debug("copyId=  " + dbCopyId);

				// The order id is taken from the rows, so the last non-null value read wins.
				if (dbOrderId != null)
					orderId = (Integer) dbOrderId;

				if (dbAssetId != null) {
					Asset asset = new Asset(((Number) dbAssetId).intValue());
					if (dbAssetFamilyId != null) {
						Family family = new Family(((Number) dbAssetFamilyId).intValue());
						asset.setFamily(family);
					}

					if (!ids.contains(dbAssetId)) {
						ids.add((Integer) dbAssetId);
						logger.debug("AssetId = " + dbAssetId + " was inserted");
						assets.addAsset(asset);
					}
				}

				// A row with a non-empty label opens a new copy map. Its own row and any following
				// rows with the same copyId are folded into that map.
				if (dbLabel != null && !dbLabel.toString().isEmpty() && dbValue != null) {
					hash = new HashMap<String, String>();

					hash.put("assetId", dbAssetId.toString());
					hash.put(dbLabel.toString(), dbValue.toString());
					String actualId = dbCopyId.toString();
					// Moves past the opening row before looking ahead, so the next copyId compared
					// is that of the following row.
					rowset.next();
					if (rowset.hasNext()) {
						nextId = rowset.getElement("ASS_copyId").toString();
					}

					// collect the remaining label/value rows of the same copy
					while (rowset.hasNext() && actualId.equals(nextId)) {
						dbValue = rowset.getElement("ASS_value");
						dbLabel = rowset.getElement("ASS_label");

						// A folded row with a null label or value is skipped, but it still
						// advances the row set.
						if (dbLabel != null && dbValue != null)
							hash.put(dbLabel.toString(), dbValue.toString());

						actualId = nextId;
						rowset.next();
						if (rowset.hasNext()) {
							nextId = (String) rowset.getElement("ASS_copyId");
						}
					}
					parameters.add(hash);
				}

				else {
					// Rows without a label or value carry only asset data, so the method just
					// moves on to the next row.
					rowset.next();

				}

			}
		}
	}

	@Override
	public StatementBundle save(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle update(Map parameters) {
		return null;
	}
}
