/*
 * Holds the five strings produced by one shortcut parse and exposes them through getters, with no
 * setters. When parsing hits an out-of-range offset, the three target fields hold message text
 * instead of paths.
 */
package evdeTia;

public class Propriedades {

	private String nomeDoAtalho;
	private String caminhoDoAtalho;
	private String caminhoCompletoDoArquivoDestino;
	private String nomeDoArquivoDestino;
	private String caminhoDaPastaDoArquivoDestino;

	/**
	 * All five parameters are Strings in positional order, so swapping two arguments still
	 * compiles and silently stores values in the wrong fields.
	 */
	public Propriedades( String nomeDoAtalho, 
		String caminhoDoAtalho, 
		String caminhoCompletoDoArquivoDestino, 
		String nomeDoArquivoDestino, 
		String caminhoDaPastaDoArquivoDestino ){
		this.nomeDoAtalho = nomeDoAtalho;
		this.caminhoDoAtalho = caminhoDoAtalho;
		this.caminhoCompletoDoArquivoDestino = caminhoCompletoDoArquivoDestino;
		this.nomeDoArquivoDestino = nomeDoArquivoDestino;
		this.caminhoDaPastaDoArquivoDestino = caminhoDaPastaDoArquivoDestino;
	} 


	public String getNomeDoAtalho() {
		return nomeDoAtalho;
	}


	public String getCaminhoDoAtalho() {
		return caminhoDoAtalho;
	}


    public String getCaminhoCompletoDoArquivoDestino() {
	return caminhoCompletoDoArquivoDestino;
    }


    public String getNomeDoArquivoDestino() {
	return nomeDoArquivoDestino;
    }

	public String getCaminhoDaPastaDoArquivoDestino() {
	return caminhoDaPastaDoArquivoDestino;
    }


}
