package com.evbemex.dataprovider;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads a semicolon-separated table from the "data" folder under the working directory. The first
 * line is the header, and the first field of each later line is its ct key, e.g. "CT01;Maria;30"
 * has the key "CT01".
 */
public class CsvDataProvider {

    /**
     * Nome do arquivo a ser utilizado
     */
    private final String csvFile;
    /**
     * Character de separação
     */
    private final static String SEPARACAO_CSV = ";";
    /**
     * Lista de indice ct na tabela
     */
    List<String> indice = new ArrayList<>();
    /**
     * Lista de colunas na tabela
     */
    List<String> colunas = new ArrayList<>();

    /**
     * Construtor que recebe o arquivo
     * @param csvFile nome do arquivo a ser utilizado
     * @throws FileNotFoundException arquivo não encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public CsvDataProvider(String csvFile) throws FileNotFoundException, IOException {
        this.csvFile = csvFile;
        // Header names and ct keys are read once, here. Every later lookup reopens the file, so
        // edits after construction change the values returned but not the column or ct positions
        // used to find them.
        setIndices();
    }

    /**
     * Método para adquirir os Indices no arquivo fornecido no construtor
     * @throws FileNotFoundException arquivo não encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public void setIndices() throws FileNotFoundException, IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), "UTF-8"))) {
            String line = null;
            // The file must have at least a header line, since that line is split below.
            String coluna = br.readLine();
            while ((line = br.readLine()) != null) {
                // Every data line must contain a ';'. Otherwise indexOf gives -1 and substring
                // throws StringIndexOutOfBoundsException.
                line = line.substring(0, line.indexOf(SEPARACAO_CSV));
                indice.add(line);
            }
            // split drops trailing empty fields, so a header "CT;Nome;;" yields only two columns.
            String[] columns = coluna.split(SEPARACAO_CSV);
            for (int i = 0; i < columns.length; i++) {
                colunas.add(columns[i]);
            }
        }
    }

    /**
     * Método para adquirir um valor no arquivo fornecido no construtor
     * @param ct ct procurado
     * @param coluna coluna da tabela a ser retornada
     * @return valor na célula
     * @throws IOException sem acesso ao arquivo
     */
    public String getValue(String ct, String coluna) throws IOException {
        // An unknown column leaves index 0, so the ct field is returned. With repeated header
        // names the last one wins.
        int indiceColuna = 0;
        int ctIndice = 0;
        for (int i = 0; i < colunas.size(); i++) {
            if(coluna.equals(colunas.get(i))) {
                indiceColuna = i;
            }
        }
        for (int i = 0; i < indice.size(); i++) {
            if(ct.equals(indice.get(i))) {
                // Plus one because line 0 of the file is the header. An unknown ct leaves 0, and
                // the header line is read instead.
                ctIndice = i+1;
            }
        }
        try (Stream<String> lines = Files.lines(Paths.get(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), Charset.forName("UTF-8"))) {
            // The appended space keeps an empty last field from being dropped by split: "CT01;x;"
            // becomes "CT01;x; ", which gives three items, the last trimmed to nothing.
            final String line = lines.skip(ctIndice).findFirst().get() + " ";
            String[] items = line.split(SEPARACAO_CSV);
            return items[indiceColuna].trim();
        } catch (Exception e){
            // Any failure, including a missing line or a column index out of range, returns null
            // instead of throwing.
            return null;
        }
    }

    /**
     * Método para adquirir um valor no arquivo fornecido no construtor por número de linha
     * @param line linha da tabela do valor procurado
     * @param coluna coluna da tabele do valor procurado
     * @return valor encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public String getValue(int line, String coluna) throws IOException {
        // line counts file lines, so 0 is the header and 1 the first data row. The column resolves
        // as in the ct lookup.
        int indiceColuna = 0;
        for (int i = 0; i < colunas.size(); i++) {
            if(coluna.equals(colunas.get(i))) {
                indiceColuna = i;
            }
        }
        try (Stream<String> lines = Files.lines(Paths.get(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), Charset.forName("UTF-8"))) {
            final String lineCsv = lines.skip(line).findFirst().get() + " ";
            String[] items = lineCsv.split(SEPARACAO_CSV);
            return items[indiceColuna].trim();
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Método para adquirir quantas linhas tem na tabela do arquivo fornecido no construtor
     * @return número de linhas
     * @throws FileNotFoundException arquivo não encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public int getLines() throws FileNotFoundException, IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile))) {
            int i = 0;
            String line = null;
            while ((line = br.readLine()) != null) {
                i++;
            }
            // Leaves out the header: a header plus three rows gives 3.
            return i - 1;
        }
    }

    /**
     * Método para adquirir a tabela completa do arquivo fornecido no construtor
     * @return conteúdo
     * @throws FileNotFoundException arquivo não encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public Object[][] getLineContent() throws FileNotFoundException, IOException {
        int index = getLines();
        List<String[]> rowList = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), "UTF-8"))) {
            String[] line = null;
            // Skips the header so only the counted data rows are read.
            br.readLine();
            for (int i = 0; i < index; i++) {
                // The space keeps trailing empty fields, but cells are not trimmed, so the last
                // cell of every row ends with a space: "CT01;Maria" gives "Maria ".
                line = (br.readLine() + " ").split(SEPARACAO_CSV);
                rowList.add(line);
            }      
            // Convert row list to Object [][]
            Object[][] matrix = new String[rowList.size()][];
            // The array is String[][] at runtime, so storing a non-String element would throw
            // ArrayStoreException.
            for (int i = 0; i < rowList.size(); i++) {
                String[] row = rowList.get(i);
                matrix[i] = row;
            }

            return matrix;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Método para retornar uma única linha do arquivo pelo ct
     * @param ct ct que deseja ser retornado
     * @return conteúdo da linha requisitada
     * @throws FileNotFoundException arquivo não encontrado
     * @throws IOException sem acesso ao arquivo
     */
    public Object[][] getUniqueLineContent(String ct) throws FileNotFoundException, IOException {
        int index = getLines();
        int i = 0;
        List<String[]> rowList = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), "UTF-8"))){
            String[] line = null;
            // Scanning starts at the header line, so a ct equal to the first header name returns
            // the header row.
            line = (br.readLine() + " ").split(SEPARACAO_CSV);
            // If no row matches, the loop stops after the counted rows and the last data row is
            // returned. A row without any ';' keeps the added space in its first field and never
            // matches.
            while (i < index && !line[0].equals(ct)){
                line = (br.readLine() + " ").split(SEPARACAO_CSV);
                i++;
            }
            rowList.add(line);
            // Convert row list to Object [][]
            Object[][] matrix = new String[rowList.size()][];
            matrix[0] = line;
            return matrix;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Método para atualizar o valor de uma célula na tabela do arquivo fornecido no construtor
     * @param output lugar onde o novo arquivo será criado
     * @param replace nova String para substituição
     * @param row número da linha onde está a célula que será substituida
     * @param column número da coluna onde está a célula que será substituida 
     * @throws IOException sem acesso ao arquivo
     */
    public void updateCsv(String output, String replace, int row, int column) throws IOException{
        // opencsv parses with ';' and its default quoting, so quoted fields may contain ';'. Row 0
        // of csvBody is the header, and row and column are zero-based.
        CSVReader reader = new CSVReader(new FileReader(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), ';');
        List<String[]> csvBody = reader.readAll();
        reader.close();
        csvBody.get(row)[column] = replace;
        // Reading is finished before FileWriter opens output, so output may name the source file.
        // A quote character of 0 writes fields unquoted, so a value containing ';' splits into
        // extra columns when read again.
        CSVWriter writer = new CSVWriter(new FileWriter(output), ';', (char) 0);
        writer.writeAll(csvBody);
        writer.flush();
        writer.close();
    }

    /**
     * Método para atualizar o valor de uma célula na tabela do arquivo fornecido no construtor
     * @param output lugar onde o novo arquivo será criado
     * @param replace nova String para substituição
     * @param ct ct onde está a célula que será substituida
     * @param column coluna onde está a célula que será substituida 
     * @throws IOException sem acesso ao arquivo
     */
    public void updateCsv(String output, String replace, String ct, String column) throws IOException{
        int contCol;
        int contRow;
        CSVReader reader = new CSVReader(new FileReader(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + csvFile), ';');
        List<String[]> csvBody = reader.readAll();
        reader.close();
        // An unknown column name gives the header length, which makes the assignment below throw
        // ArrayIndexOutOfBoundsException. An unknown ct throws IndexOutOfBoundsException in the
        // row lookup.
        contCol = getHeaderColumnNumber(column, csvBody);
        contRow = getHeaderRowNumber(ct, csvBody);
        csvBody.get(contRow)[contCol] = replace;
        CSVWriter writer = new CSVWriter(new FileWriter(output), ';', (char) 0);
        writer.writeAll(csvBody);
        writer.flush();
        writer.close();
    }

    /**
     * Método para adquirir o número da coluna através do cabeçalho
     * @param column nome da coluna
     * @param csvBody arquivo usado
     * @return número da coluna
     */
    public int getHeaderColumnNumber(String column, List<String[]> csvBody) {
        // Returns the first matching header position, e.g. "Idade" in "CT;Nome;Idade" gives 2.
        // When the name is absent it returns the header length.
        int columnNumber = 0;
        String[] headerColumn = csvBody.get(0);
        for(int i = 0; i < headerColumn.length; i++) {
            if(!headerColumn[i].equals(column)) {
                columnNumber++;
            } else break;
        }
        return columnNumber;
    }

    /**
     * Método para adquirir o número da linha através do cabeçalho
     * @param row nome da linha
     * @param csvBody arquivo usado
     * @return número da linha
     */
    public int getHeaderRowNumber(String row, List<String[]> csvBody) {
        // Compares only the first field and returns the first match, with row 0 being the header.
        // When nothing matches, the get past the last row throws IndexOutOfBoundsException.
        int i = 0;
        int rowNumber = 0;
        String[] headerRow = csvBody.get(i);
        while(i < csvBody.size()) {
            if(!headerRow[0].equals(row)) {
                i++;
                headerRow = csvBody.get(i);
                rowNumber++;
            } else break;
        }
        return rowNumber;
    }

    /**
     * Método para converter o .xlsx em .csv
     * @param xlsxFile arquivo pai vindo do .xlsx
     * @param sheetIdx índice da página do arquivo Excel
     * @param output nome do arquivo que será gerado
     * @throws Exception caso o arquivo não exista
     */
    public void ConvertXLSXToCSV(File xlsxFile, int sheetIdx, String output) throws Exception {

        //load the file return type : input stream
        FileInputStream fileInStream = new FileInputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + xlsxFile);

        //converting excel input stream into xlsx 
        XSSFWorkbook workBook = new XSSFWorkbook(fileInStream);
        // The workbook is opened from the "data" folder, while output is used as given. sheetIdx
        // is zero-based.
        XSSFSheet selSheet = workBook.getSheetAt(sheetIdx);

        BufferedWriter writer = new BufferedWriter(new FileWriter(output));
        //looping over each row
        for (Iterator<Row> rowIterator = selSheet.iterator(); rowIterator.hasNext();) {
            //getting each Row
            Row row = rowIterator.next();

            //creating cell iterator to iterate over cells
            Iterator<Cell> cellIterator = row.cellIterator();

            StringBuffer sb = new StringBuffer();

            // cellIterator skips cells that were never created, so a gap in a row shifts later
            // values left.
            while (cellIterator.hasNext()) {
                Cell cell = cellIterator.next();
                // The separator is added only once something has been written, so cells that add
                // no text at the start of a row leave no empty field.
                if (sb.length() != 0) {
                    sb.append(SEPARACAO_CSV);
                }
                switch (cell.getCellTypeEnum()) {
                    case STRING:
                        sb.append(cell.getStringCellValue());
                        break;
                    case NUMERIC:
                        // Numbers are written as doubles, so 30 becomes "30.0".
                        sb.append(cell.getNumericCellValue());
                        break;

                    case BOOLEAN:
                        sb.append(cell.getBooleanCellValue());
                        break;

                    // Other cell types, such as formulas and blanks, add no text. Coming after
                    // written text, they leave an empty field.
                    default:
                }
            }
            // Values are not quoted, so text containing ';' adds columns to the CSV.
            writer.append(sb.toString());
            writer.newLine();
        }
        writer.close();

        workBook.close();
    }

}
