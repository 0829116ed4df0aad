package se.c2.business.entity.filerepository;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/** Looks up file repositories (table FileRepository) by id. */
public class FileRepositoryManager {

	/** The repository, or null when the id is unknown. */
	public FileRepository getFileRepository(Integer id) {
		StatementBundle query = new StatementBundle("SELECT absoluteUNC, relativePathURL FROM FileRepository WHERE folderId=?");
		query.addValue(id);
		RowSet row = AirportContext.context().getBroker().executeRetrieveQuery(query);
		if (row.isEmpty()) {
			return null;
		}
		return new FileRepository(id, (String) row.getElement("absoluteUNC"), (String) row.getElement("relativePathURL"));
	}
}
