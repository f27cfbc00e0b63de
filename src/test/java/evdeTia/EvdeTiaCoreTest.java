/*
 * Tests build Shell Link files byte by byte with atalho, write them to a temporary folder or the
 * working directory, and check what EvdeTiaCore reports. Some tests read the Propriedades that
 * parse returns. Others run a main method and check the text it prints, which saidaDe captures by
 * swapping System.out. The two listing tests share the working directory, so each can also see
 * files written by the other.
 */
package evdeTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes shortcut bytes after the Shell Link layout that EvdeTiaCore reads. The listings and main
 * read the working directory, which Surefire sets under target/.
 */
class EvdeTiaCoreTest {

	@TempDir
	Path pasta;

	/** A shortcut with an item list of tamanhoDaLista bytes (0: none), local when compartilhamento is null. */
	private static byte[] atalho(int tamanhoDaLista, String base, String compartilhamento, String sufixo) {
		// The buffer starts zeroed, so any field that is not written stays 0 and every string
		// already has its terminating zero byte.
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, 0x4C);
		// Link flags: 0x01 marks an item list and 0x02 marks a link info block, so 0x03 means both
		// are present.
		b.put(0x14, (byte) (tamanhoDaLista > 0 ? 0x03 : 0x02));
		// 0x20 in the file attributes field is the archive attribute.
		b.put(0x18, (byte) 0x20);
		int inicio = 0x4C;
		if (tamanhoDaLista > 0) {
			b.putShort(inicio, (short) tamanhoDaLista);
			// The item list is a 2-byte size followed by that many bytes; for 0x100 the link info
			// starts at 0x4C + 0x102 = 0x14E.
			inicio += tamanhoDaLista + 2;
		}
		// The link info block: a 0x1C-byte header, then its zero-ended strings.
		int texto = inicio + 0x1C;
		if (compartilhamento == null) {
			// Flag 0x01 means a local base path, whose offset goes at +0x10 from the start of the
			// link info block.
			b.putInt(inicio + 0x08, 0x01);
			b.putInt(inicio + 0x10, texto - inicio);
			texto = escreve(b, texto, base);
		} else {
			// Flag 0x02 means a network share; its block's offset goes at +0x14, and the net name
			// offset 0x14 written at texto + 0x08 is counted from that block's start.
			b.putInt(inicio + 0x08, 0x02);
			b.putInt(inicio + 0x14, texto - inicio);
			b.putInt(texto + 0x08, 0x14);
			texto = escreve(b, texto + 0x14, compartilhamento);
		}
		// Offsets are counted from the start of the link info block, not from the start of the
		// file.
		b.putInt(inicio + 0x18, texto - inicio);
		// The array is cut to end just after the zero that terminates the suffix.
		return Arrays.copyOf(b.array(), escreve(b, texto, sufixo));
	}

	private static int escreve(ByteBuffer b, int posicao, String texto) {
		byte[] bytes = texto.getBytes();
		b.put(posicao, bytes);
		// Returns the position after the zero terminator, where the next string can start.
		return posicao + bytes.length + 1;
	}

	interface Acao {
		void executa() throws Exception;
	}

	private static String saidaDe(Acao acao) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Autoflush makes sure all printed text reaches saida before it is read.
		System.setOut(new PrintStream(saida, true));
		try {
			acao.executa();
		} finally {
			// Restoring System.out in finally keeps a failing action from leaving later tests
			// writing into this buffer.
			System.setOut(original);
		}
		return saida.toString();
	}

	private Propriedades parse(String nome, byte[] bytes) throws Exception {
		File f = pasta.resolve(nome).toFile();
		Files.write(f.toPath(), bytes);
		return new EvdeTiaCore().parse(f);
	}

	@Test
	void parseDeAlvoLocal() throws Exception {
		Propriedades p = parse("cpf.lnk", atalho(0, "C:\\Docs\\", null, "CPF.pdf"));

		assertEquals("cpf.lnk", p.getNomeDoAtalho());
		assertEquals(pasta.resolve("cpf.lnk").toAbsolutePath().toString(), p.getCaminhoDoAtalho());
		assertEquals("C:\\Docs\\CPF.pdf", p.getCaminhoCompletoDoArquivoDestino());
		assertEquals("CPF.pdf", p.getNomeDoArquivoDestino());
		assertEquals("C:\\Docs\\", p.getCaminhoDaPastaDoArquivoDestino());
	}

	@Test
	void mainLeOAtalhoDoCaminhoEscrito() throws Exception {
		// The test expects main, run with no arguments, to print the properties of the shortcut at
		// this fixed path.
		Files.write(Path.of("C:\\Instalados\\System_Shortcuts\\cpf.lnk"), atalho(0, "C:\\Docs\\", null, "CPF.pdf"));

		String saida = saidaDe(() -> EvdeTiaCore.main(new String[0]));

		assertTrue(saida.contains("getNomeDoArquivoDestino = CPF.pdf"), saida);
		assertTrue(saida.contains("getCaminhoCompletoDoArquivoDestino = C:\\Docs\\CPF.pdf"), saida);
		assertTrue(saida.contains("getCaminhoDaPastaDoArquivoDestino = C:\\Docs\\"), saida);
	}

	private static void escreveDoisAtalhosNaPastaAtual() throws Exception {
		Files.write(Path.of("cpf.lnk"), atalho(0, "C:\\Docs\\", null, "CPF.pdf"));
		Files.write(Path.of("rg.lnk"), atalho(0, "D:\\", null, "RG.jpg"));
	}

	@Test
	void listagemCurtaDeTodosOsAtalhosDaPasta() throws Exception {
		escreveDoisAtalhosNaPastaAtual();

		String saida = saidaDe(() -> ListaPropriedadesDeTodosOsAtalhosDaPastaAtual.main(new String[0]));

		// The short listing shows the shortcut name without .lnk, then the target file name, then
		// the full target path on the next line.
		assertTrue(saida.contains("CPF\t\tCPF.pdf\n\t\tC:\\Docs\\CPF.pdf\n"), saida);
		assertTrue(saida.contains("RG\t\tRG.jpg\n\t\tD:\\RG.jpg\n"), saida);
	}

	@Test
	void listagemCompletaDeTodosOsAtalhosDaPasta() throws Exception {
		escreveDoisAtalhosNaPastaAtual();

		String saida = saidaDe(() -> ListaPropriedadesDeTodosOsAtalhosDaPastaAtualCompleto.main(new String[0]));

		assertTrue(saida.contains("getNomeDoAtalho = rg.lnk\n"
				+ "getCaminhoDoAtalho = " + new File("rg.lnk").getAbsolutePath() + "\n"
				+ "getNomeDoArquivoDestino = RG.jpg\n"
				+ "getCaminhoCompletoDoArquivoDestino = D:\\RG.jpg\n"
				+ "getCaminhoDaPastaDoArquivoDestino = D:\\\n"), saida);
		assertTrue(saida.contains("getCaminhoCompletoDoArquivoDestino = C:\\Docs\\CPF.pdf\n"), saida);
	}

	@Test
	void alvoDeRedeJuntaCompartilhamentoESufixo() throws Exception {
		Propriedades p = parse("rede.lnk", atalho(0, null, "\\\\SERVIDOR\\docs", "Contratos\\RG.pdf"));

		assertEquals("\\\\SERVIDOR\\docs\\Contratos\\RG.pdf", p.getCaminhoCompletoDoArquivoDestino());
		assertEquals("RG.pdf", p.getNomeDoArquivoDestino());
		assertEquals("\\\\SERVIDOR\\docs\\Contratos\\", p.getCaminhoDaPastaDoArquivoDestino());
	}

	@Test
	void blocoDeLocalizacaoAposListaDeItensComDeslocamentosAcimaDe127() throws Exception {
		// The path is 3 + 11 × 10 = 113 bytes, so the suffix offset is 0x1C + 113 + 1 = 142, which
		// is above 127 and would turn negative if read as a signed byte.
		String pastaLonga = "C:\\" + "Documentos\\".repeat(10);
		Propriedades p = parse("itens.lnk", atalho(0x100, pastaLonga, null, "CPF.pdf"));

		assertEquals(pastaLonga + "CPF.pdf", p.getCaminhoCompletoDoArquivoDestino());
	}

	@Test
	void arquivoSemAMagicaLancaParseException() throws Exception {
		byte[] bytes = atalho(0, "C:\\Docs\\", null, "CPF.pdf");
		// Changing the first byte breaks the header size value 0x4C.
		bytes[0] = 0x4D;

		assertThrows(ParseException.class, () -> parse("falso.lnk", bytes));
	}

	@Test
	void arquivoCortadoDaOTextoDeErro() throws Exception {
		// Keeping only 0x50 bytes leaves the header but cuts off the link info block. The test
		// expects parse to return error text in the properties rather than throw.
		byte[] bytes = Arrays.copyOf(atalho(0, "C:\\Docs\\", null, "CPF.pdf"), 0x50);

		Propriedades p = parse("cortado.lnk", bytes);

		assertEquals("Erro ao ler arquivo de destino", p.getNomeDoArquivoDestino());
		assertTrue(p.getCaminhoCompletoDoArquivoDestino().startsWith("Erro ao parsear o arquivo .lnk."));
		assertEquals(p.getCaminhoCompletoDoArquivoDestino(), p.getCaminhoDaPastaDoArquivoDestino());
	}
}
