/*
 * Reads a shell link (.lnk) file into memory, checks its first dword against 0x4C, and walks
 * offsets in its binary header to rebuild the target path, then splits that path into file name
 * and folder. The results, plus the shortcut's own name and absolute path, are returned in a
 * Propriedades. parse opens the file and feeds its bytes to parseLink, which stores isDirectory,
 * isLocal and real_file in instance fields, so one instance should not run two parses at once.
 * Multi-byte integers are read little-endian by bytesToWord and bytesToDword.
 */
package evdeTia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;


public class EvdeTiaCore {
    /**
     * These three fields are overwritten by every parseLink call and hold the values from the most
     * recent parse only.
     */
    private boolean isDirectory;
    private boolean isLocal;
    private String real_file;

    public EvdeTiaCore() throws IOException, ParseException {

    }



    /**
     * The finally block closes the stream even when reading or parsing throws; getBytes has
     * already closed it on the normal path.
     */
    public Propriedades parse(File file) throws IOException, 
			ParseException {
	InputStream in = new FileInputStream (file);
	Propriedades propriedades = null;
	try {
	    propriedades = parseLink(getBytes(in), file);
	} finally {
	    in.close();
	}
	
		return propriedades;
    }


    private String getRealFilename() {
			return real_file;
    }


    private boolean isLocal() {
			return isLocal;
    }


    private boolean isDirectory() {
			return isDirectory;
    }


    private static byte[] getBytes (InputStream in) throws IOException {
			return getBytes(in, null);
    }


    /**
     * Reads 256-byte chunks until end of stream or until max drops to zero or below, so a limit
     * can be overshot: with max 300, one 256-byte read leaves 44, and the next read may still take
     * up to 256 bytes. The stream is closed before returning.
     */
    private static byte[] getBytes (InputStream in, Integer max) 
			throws IOException {
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	byte[] buff = new byte[256];
	while (max == null || max.intValue() > 0) {
	    int n = in.read(buff);
	    if (n == -1)
		break;
	    bout.write(buff, 0, n);
	    if (max != null)
		max = max.intValue() - n;
	}
	in.close();
	return bout.toByteArray();
    }


    /**
     * Arrays shorter than 32 bytes return false before any index is read.
     */
    private static boolean isMagicPresent (byte[] link) {
			int magic = 0x0000004C;
			int magic_offset = 0x00;
			if (link.length >= 32) {
			
			if (bytesToDword(link, magic_offset) == magic) {
				return true;
			} else
				return false;
			}
			return false;
    }


	private Propriedades parseLink (byte[] link, File f)
	throws ParseException {
	String nomeDoAtalho = f.getName();
	String caminhoDoAtalho = f.getAbsolutePath();
	String caminhoCompletoDoArquivoDestino = "";
	String nomeDoArquivoDestino = "";
	String caminhoDaPastaDoArquivoDestino = "";
	
	try{
	
	// Verifica se o Shortcut é válido ou não.
	if (!isMagicPresent(link))
	    throw new ParseException("Invalid shortcut; magic is missing", 0);
			
	// get the flags byte
	byte flags = link[0x14];

	// get the file attributes byte
	final int file_atts_offset = 0x18;
	// The attribute byte is signed, but masking with 0x10 yields only 0 or 16, so the test against
	// zero is sound.
	byte file_atts = link[file_atts_offset];
	byte is_dir_mask = 0x10;
	if ((file_atts & is_dir_mask) > 0) {
	    isDirectory = true;
	} else {
	    isDirectory = false;
	}
	
	// if the shell settings are present, skip them
	final int shell_offset = 0x4c;	
	byte has_shell_mask = 0x01;
	int shell_len = 0;

	// Flag bit 0x01 marks a length-prefixed block at 0x4c. For example, a stored word of 256 gives
	// shell_len 258 and file_start 334.
	if ((flags & has_shell_mask) > 0) {
	    // the plus 2 accounts for the length marker itself
	    shell_len = bytesToWord(link, shell_offset) + 2;
	}

	// The location info starts after the 76-byte header and the optional shell item list
	int file_start = shell_offset + shell_len;

	final int networkVolumeTable_offset_offset = 0x14;
	final int finalname_offset_offset = 0x18;

	// Check if the file is local or on the network
	final int file_location_info_flag_offset = 0x08;
	// Bit 2 of this byte being clear selects the local branch; otherwise the network share branch
	// runs.
	final int file_location_info_flag  = link[file_start + file_location_info_flag_offset];
	isLocal = (file_location_info_flag & 2) == 0;

	// Get the local volume and local system values
	final int basename_offset_offset = 0x10;
	// Each offset here is a dword relative to file_start.
	final int finalname_offset = bytesToDword(link, file_start + finalname_offset_offset) + file_start;
	String finalname = getNullDelimitedString(link, finalname_offset);
	if (isLocal) {
	    // A local target is the base path string joined directly to finalname, with no separator
	    // added.
	    final int basename_offset = bytesToDword(link, file_start + basename_offset_offset) + file_start;
	    String basename = getNullDelimitedString(link, basename_offset);
	    real_file = basename + finalname;
	}
	// Get the network volume and the network share name
	else {
	    final int networkVolumeTable_offset = bytesToDword(link, file_start + networkVolumeTable_offset_offset) + file_start;

	    final int shareName_offset_offset = 0x08;  
	    // The share name offset is relative to the network volume table, not to file_start, so it
	    // is added to networkVolumeTable_offset.
	    final int shareName_offset = bytesToDword(link, networkVolumeTable_offset + shareName_offset_offset) + networkVolumeTable_offset;
	    String shareName = getNullDelimitedString(link, shareName_offset);
	    real_file = shareName + "\\" + finalname;
	}

	// get caminhoCompletoDoArquivoDestino
	caminhoCompletoDoArquivoDestino = real_file; 

	// get nomeDoArquivoDestino:
	// CPF.pdf
	if(caminhoCompletoDoArquivoDestino.endsWith("\b")) {
		// A trailing backspace character is dropped before splitting.
		caminhoCompletoDoArquivoDestino = caminhoCompletoDoArquivoDestino.substring  ( 0, caminhoCompletoDoArquivoDestino.length() - 1 );
	} 
	// The regex matches a single backslash. "C:\Docs\CPF.pdf" splits into C:, Docs and CPF.pdf,
	// giving the name CPF.pdf and the folder "C:\Docs\". split drops trailing empty strings, so a
	// path ending in a backslash yields its last folder as the name.
	String[] partesDoCaminho = caminhoCompletoDoArquivoDestino.split("\\\\");
	nomeDoArquivoDestino = partesDoCaminho[(partesDoCaminho.length) - 1];

	// get caminhoDaPastaDoArquivoDestino
	for(int i=0; i<((partesDoCaminho.length) - 1); i++){
		caminhoDaPastaDoArquivoDestino = caminhoDaPastaDoArquivoDestino + partesDoCaminho[i] + "\\";
	}
	
	} catch (ArrayIndexOutOfBoundsException e) {
		System.out.println("Erro Lendo arquivo: "+f.getAbsolutePath()); 
		nomeDoArquivoDestino = "Erro ao ler arquivo de destino";
		String msg = "Erro ao parsear o arquivo .lnk. O arquivo pode ser um arquivo invalido ou pode ser que ele aponte um servico do sistema ou nao aponte para nenhum arquivo destino";
		caminhoCompletoDoArquivoDestino = msg;
		caminhoDaPastaDoArquivoDestino = msg;
	}

	Propriedades propriedades = new Propriedades( nomeDoAtalho, 
		caminhoDoAtalho, 
		caminhoCompletoDoArquivoDestino, 
		nomeDoArquivoDestino, 
		caminhoDaPastaDoArquivoDestino);

	return propriedades;
    }


    /**
     * If no zero byte follows off, the scan runs off the array and throws an index exception,
     * which parseLink catches. Bytes are decoded with the platform default charset.
     */
    private static String getNullDelimitedString(byte[] bytes, int off) {
	int len = 0;
	// count bytes until the null character (0)
	while (true) {
	    if (bytes[off+len] == 0)
		break;
	    len++;
	}
	return new String(bytes, off, len);
    }


    /*
     * Returns a word from an offset.
     */
    private static int bytesToWord(byte[] bytes, int off) {
	// For example, bytes 0x34, 0x12 give 0x1234; the 0xFF masks stop sign extension of negative
	// bytes.
	return ((bytes[off + 1] & 0xFF) << 8) | (bytes[off] & 0xFF);
    }


    /*
     * Returns a dword from an offset.
     */
    private static int bytesToDword(byte[] bytes, int off) {
	// For example, bytes 4C 00 00 00 give 0x4C. A set top bit makes the result negative.
	return (bytesToWord(bytes, off + 2) << 16) | bytesToWord(bytes, off);
    }

	/**
	 * Parses one fixed shortcut path and prints the five extracted values.
	 */
	public static void main(String[] args) throws Exception {
		//Definir aqui o caminho do arquivo de teste
		File f = new File ("C:\\Instalados\\System_Shortcuts\\cpf.lnk");

		EvdeTiaCore evdeTiaCore = new EvdeTiaCore();
		Propriedades propriedades = evdeTiaCore.parse(f);

		System.out.println("getNomeDoAtalho = "+propriedades.getNomeDoAtalho());                //cpf.lnk
		System.out.println("getCaminhoDoAtalho = "+propriedades.getCaminhoDoAtalho());
		System.out.println("getNomeDoArquivoDestino = "+propriedades.getNomeDoArquivoDestino());    //CPF.pdf
		System.out.println("getCaminhoCompletoDoArquivoDestino = "+propriedades.getCaminhoCompletoDoArquivoDestino());
		System.out.println("getCaminhoDaPastaDoArquivoDestino = "+propriedades.getCaminhoDaPastaDoArquivoDestino());

	}

}
