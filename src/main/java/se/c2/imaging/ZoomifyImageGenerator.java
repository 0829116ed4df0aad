/*
 * Builds a Zoomify pyramid for each asset id returned by the Asset query, using the asset's
 * original-format file and writing under the parent of file repository 5. The constructor
 * registers the environment, which run relies on before it touches the context.
 */
package se.c2.imaging;

import java.io.File;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.Environments;

public class ZoomifyImageGenerator {

	private static final String ZOOMIFY_EXE = "\\\\svc-host.example\\ZoomifyDev\\zoom.exe";
	
	public static void main(String[] args) throws Exception {
		
		ZoomifyImageGenerator generator = new ZoomifyImageGenerator (Environments.BongDemo);
		generator.run();
	}
	
	public ZoomifyImageGenerator (Environments environment) {
		environment.register();
	}
	
	
	private void run () throws Exception {
		
		//retrieve assets
		StatementBundle sqlQuery = new StatementBundle("SELECT assetId FROM Asset");
		RowSet rs = AirportContext.context().getBroker().executeRetrieveQuery(sqlQuery);
		while (!rs.isEmpty() && rs.hasNext()) {
			int assetId = (Integer) rs.getElement("assetId");
			Asset currentAsset = AirportContext.context().getAssetManager().getAsset(assetId);
			
			
			//generate zoomify image
			generateZoomifyImage (currentAsset, AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC());
			rs.next();
		}
		
	}
	
	private void generateZoomifyImage (Asset asset, String repoString) throws Exception{
		File repo = new File (repoString).getParentFile();
		// The zoomifyExe system property overrides the default executable path.
		File zoomExe = new File (System.getProperty("zoomifyExe", ZOOMIFY_EXE));
		System.out.println ("Repo: " + repo.getAbsolutePath() + " zoomExe: " + zoomExe.getAbsolutePath());
		// A new ZoomifyFormat is built per asset, so its executable-exists check runs each time
		// and a missing executable throws, ending run.
		ZoomifyFormat zf = new ZoomifyFormat(repo, zoomExe);
		
		// Assets with no original path, or whose file does not exist, are skipped without notice.
		if (asset.getRealPath(BusinessConstants.ORIGINAL_FORMAT) != null) {
			File assetFile = new File (asset.getRealPath(BusinessConstants.ORIGINAL_FORMAT));
			// The final true is passed straight to generate.
			if (assetFile.exists())
				zf.generate(assetFile, asset.getAssetId(), true);
		}
		
	}

}
