/*
 * Lists every ".lnk" file in the working directory, printing all five values from Propriedades for
 * each one, with dashed separator lines. Each file gets a fresh EvdeTiaCore, and the exceptions
 * declared by listar reach main unhandled.
 */
package evdeTia;

import java.io.File;


public class ListaPropriedadesDeTodosOsAtalhosDaPastaAtualCompleto {

	public static void main(String[] args) throws Exception {

		ListaPropriedadesDeTodosOsAtalhosDaPastaAtualCompleto listaPropriedadesDosAtalhosDessaPastaAtual = new ListaPropriedadesDeTodosOsAtalhosDaPastaAtualCompleto();
		listaPropriedadesDosAtalhosDessaPastaAtual.listar();

	}	



	public void listar() throws Exception {
		File file = new File("");
		String dir = file.getAbsolutePath(); 

		File diretorioAtual   = new File (dir);
		File listaDeArquivos[] = diretorioAtual.listFiles();

		for (int i=0; i < listaDeArquivos.length; i++){
			// The suffix test is case-sensitive, so upper-case extensions are not listed.
			if(listaDeArquivos[i].getName().endsWith(".lnk")){
				System.out.println("-----------------------------------------------------------------");

				EvdeTiaCore evdeTiaCore = new EvdeTiaCore();
				// A ParseException from any shortcut that lacks the magic value stops the loop,
				// and later files are not printed.
				Propriedades propriedades = evdeTiaCore.parse(listaDeArquivos[i]);

				System.out.println("getNomeDoAtalho = "+propriedades.getNomeDoAtalho());                //cpf.lnk
				System.out.println("getCaminhoDoAtalho = "+propriedades.getCaminhoDoAtalho());
				System.out.println("getNomeDoArquivoDestino = "+propriedades.getNomeDoArquivoDestino());    //CPF.pdf
				System.out.println("getCaminhoCompletoDoArquivoDestino = "+propriedades.getCaminhoCompletoDoArquivoDestino());
				System.out.println("getCaminhoDaPastaDoArquivoDestino = "+propriedades.getCaminhoDaPastaDoArquivoDestino());
			}
		}

		System.out.println("-----------------------------------------------------------------");
	}
}
