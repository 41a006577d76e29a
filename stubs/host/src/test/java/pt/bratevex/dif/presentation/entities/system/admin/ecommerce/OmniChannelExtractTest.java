/*
 * Exercises an omni channel extract stage over HTTP through one AdminBrowser and the bytes of the
 * omnichannel.csv resource, both set up once before all tests and shared by them. Imports upload a
 * file through a form and then follow a server-process event whose returned JSON holds the state
 * of the import. Grid reads come back as JSON with total and rows. The tests share stored data, so
 * they compare file totals taken before and after an action rather than fixed counts. newestFile
 * takes the first row of a grid sorted by id descending with a limit of one.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.OmniChannelFile;
import pt.bratevex.utils.common.DateUtils;

/**
 * The Omni Channel Extract over HTTP, as its view calls it: importing a SIBS omni channel file and
 * the grids of the imported files and their details
 */
public class OmniChannelExtractTest {

	private static AdminBrowser browser;
	private static byte[] file;

	@BeforeClass
	public static void start() throws Exception {
		browser = new AdminBrowser();
		file = OmniChannelExtractTest.class.getResourceAsStream("omnichannel.csv").readAllBytes();
	}

	/**
	 * Imports a file for an entity (all when blank) and gives the last state of the import
	 */
	private static JsonObject importFile(byte[] content, String entity) throws Exception {
		browser.submit("stage=OmniChannelExtract&event=importOmniChannelFileForm", "omniChannelFile", "omni.csv", content, "entidade", entity, 200);
		return browser.follow("stage=OmniChannelExtract&event=importOmniChannelFileServerProcess");
	}

	/**
	 * @return the newest imported file's row
	 */
	private static JsonObject newestFile(String filters) throws Exception {
		return browser.get("stage=OmniChannelExtract&event=omniChannelExtract&sort=id&dir=DESC&limit=1" + filters).getAsJsonArray("rows").get(0).getAsJsonObject();
	}

	@Test
	public void theViewHasTheImportTheGridsAndTheirFilters() throws Exception {
		String view = new String(browser.send("GET", "stage=OmniChannelExtract", null, null).body(), StandardCharsets.UTF_8);

		assertTrue(view.contains("<form id=\"importOmniChannelFileForm\">"));
		assertTrue(view.contains("<table id=\"files\""));
		assertTrue(view.contains("<table id=\"details\""));
		assertTrue(view.contains("<option value=\"0A9\">Operation 0A9</option>"));
	}

	@Test
	public void importingForAnEntityMakesOneFileOfItsRows() throws Exception {
		long files = browser.get("stage=OmniChannelExtract&event=omniChannelExtract").get("total").getAsLong();
		JsonObject process = importFile(file, "22222");

		assertTrue(process.toString(), process.get("ended").getAsBoolean());
		assertEquals(3, process.get("counter").getAsInt());
		assertEquals(files + 1, browser.get("stage=OmniChannelExtract&event=omniChannelExtract").get("total").getAsLong());
		JsonObject imported = newestFile("");
		assertEquals("omni.csv", imported.get("nomeFicheiroImportado").getAsString());
		assertEquals(1, imported.get("numRegistos").getAsInt());
		assertEquals("10.50", imported.get("totalMovimentosCredito").getAsString());
		JsonObject details = browser.get("stage=OmniChannelExtract&event=omniChannelDetail&idFile=" + imported.get("id").getAsLong());
		assertEquals(1, details.get("total").getAsInt());
		assertEquals(987654321L, details.getAsJsonArray("rows").get(0).getAsJsonObject().get("refPagamento").getAsLong());
	}

	@Test
	public void anEmptyUploadIsRefusedWithItsParameterErrorAndStoresNoFile() throws Exception {
		long files = browser.get("stage=OmniChannelExtract&event=omniChannelExtract").get("total").getAsLong();

		assertEquals("{\"errors\":{\"omniChannelFile\":[\"required\"]}}",
				browser.submit("stage=OmniChannelExtract&event=importOmniChannelFileForm", "omniChannelFile", "empty.csv", new byte[0], "entidade", "", 400));
		assertEquals(files, browser.get("stage=OmniChannelExtract&event=omniChannelExtract").get("total").getAsLong());
	}

	@Test
	public void aFileWithoutValueDateIsListedWithAnEmptyOne() throws Exception {
		OmniChannelFile stored = new OmniChannelFile();
		stored.setNomeFicheiroImportado("novaluedate.csv");
		stored.setDataImportacao(new Date(0));
		stored.setIdFicheiro(777L);
		DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getOmniChannelFileDataSet().insert(stored);

		JsonObject listed = newestFile("&filterIdFicheiro=777");
		assertEquals("novaluedate.csv", listed.get("nomeFicheiroImportado").getAsString());
		assertEquals("", listed.get("dataValorCalc").getAsString());
	}

	@Test
	public void aMalformedFileFailsTheImportWithItsMessage() throws Exception {
		JsonObject process = importFile("Aplicacao,Descricao\nB,EXTRACT\n".getBytes(StandardCharsets.UTF_8), "");

		assertTrue(process.get("failed").getAsBoolean());
		assertEquals("Index 34 out of bounds for length 2", process.get("actionDescription").getAsString());
	}

	@Test
	public void theGridsDecodeFormatAndFilter() throws Exception {
		assertTrue(importFile(file, "").get("ended").getAsBoolean());
		// The import date is compared with its time, so a day's imports are up to the next day
		String today = DateUtils.simpleDateToString(new Date());
		String tomorrow = DateUtils.simpleDateToString(new Date(System.currentTimeMillis() + 86400000L));
		JsonObject imported = newestFile("&filterDataValorInicio=05-01-2026&filterDataValorFim=05-01-2026&filterDataImportacaoInicio=" + today
				+ "&filterDataImportacaoFim=" + tomorrow + "&filterIdFicheiro=555&filterDescricao=EXTRA");
		assertEquals("Application B", imported.get("aplicacaoCalc").getAsString());
		assertEquals("Entity type E", imported.get("tipoEntidadeCalc").getAsString());
		assertEquals("Aggregation 0", imported.get("tipoAgregacaoCalc").getAsString());
		assertEquals("05/01/2026", imported.get("dataValorCalc").getAsString());
		assertEquals(2, imported.get("numRegistos").getAsInt());
		assertEquals("C", imported.get("sinalTotalMovCredito").getAsString());
		assertEquals("D", imported.get("sinalTotalComCredito").getAsString());
		assertEquals(0, browser.get("stage=OmniChannelExtract&event=omniChannelExtract&filterDataValorInicio=06-01-2026&filterDataValorFim=07-01-2026")
				.get("total").getAsInt());

		String detail = "stage=OmniChannelExtract&event=omniChannelDetail&idFile=";
		JsonArray rows = browser.get(detail + imported.get("id").getAsLong() + "&sort=dataTransacaoCalc&dir=DESC").getAsJsonArray("rows");
		assertEquals(2, rows.size());
		assertEquals("06/01/2026 10:00", rows.get(0).getAsJsonObject().get("dataTransacaoCalc").getAsString());
		assertEquals("Operation 010", rows.get(0).getAsJsonObject().get("tipoOperacaoCalc").getAsString());
		assertEquals("Detail type 1", rows.get(1).getAsJsonObject().get("tipoDetalheCalc").getAsString());

		assertEquals(0, browser.get(detail + "-1").get("total").getAsInt());
		JsonObject found = browser.get(detail + "-1&filterDataTransacaoInicio=04-01-2026&filterDataTransacaoFim=04-01-2026&filterTipoDetalhe=1"
				+ "&filterTipoOperacao=009,%20010&filterRefPagamento=1234");
		assertTrue(found.get("total").getAsInt() >= 1);
		for (int i = 0; i < found.getAsJsonArray("rows").size(); i++)
			assertEquals("04/01/2026 15:30", found.getAsJsonArray("rows").get(i).getAsJsonObject().get("dataTransacaoCalc").getAsString());
	}
}
