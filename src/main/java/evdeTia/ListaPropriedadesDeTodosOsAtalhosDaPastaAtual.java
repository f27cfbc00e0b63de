/*
 * Lists every file in the working directory whose name ends in ".lnk", parsing each one with a new
 * EvdeTiaCore. For each shortcut it prints the upper-cased name without its extension, the target
 * file name and the full target path, separated by dashed lines.
 */
package evdeTia;

import java.io.File;


public class ListaPropriedadesDeTodosOsAtalhosDaPastaAtual {

	public static void main(String[] args) throws Exception {

		ListaPropriedadesDeTodosOsAtalhosDaPastaAtual listaPropriedadesDosAtalhosDessaPastaAtual = new ListaPropriedadesDeTodosOsAtalhosDaPastaAtual();
		listaPropriedadesDosAtalhosDessaPastaAtual.listar();

	}	



	public void listar() throws Exception {
		// An empty path resolves to the current working directory.
		File file = new File("");
		String dir = file.getAbsolutePath(); 

		File diretorioAtual   = new File (dir);
		File listaDeArquivos[] = diretorioAtual.listFiles();

		for (int i=0; i < listaDeArquivos.length; i++){
			// The suffix test is case-sensitive, so a file named "X.LNK" is skipped.
			if(listaDeArquivos[i].getName().endsWith(".lnk")){
				System.out.println("-----------------------------------------------------------------");

				EvdeTiaCore evdeTiaCore = new EvdeTiaCore();
				// A file without the magic value throws ParseException, and that ends the whole
				// listing.
				Propriedades propriedades = evdeTiaCore.parse(listaDeArquivos[i]);

				System.out.print(propriedades.getNomeDoAtalho().toUpperCase().replace(".LNK","")+"\t\t");
				System.out.println(propriedades.getNomeDoArquivoDestino());
				System.out.println("\t\t"+propriedades.getCaminhoCompletoDoArquivoDestino());
			}
		}

		System.out.println("-----------------------------------------------------------------");
	}
}
