package com.evbemex.dataprovider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads values by dotted path from a JSON file, with overrides kept in newArg and changedPath.
 * Both arrays are static, so overrides are shared by every instance. Slot i pairs a path prefix
 * with its replacement text, up to 1000 pairs.
 */
public class JsonDataProvider {

    /**
     * Caminho do arquivo JSON para o objeto
     */
    private final String jsonFile;
    /**
     * String com os novos valores dos caminhos modificados no JSON
     */
    private static String[] newArg = new String[1000];
    /**
     * String do caminho alterado no JSON
     */
    private static String[] changedPath = new String[1000];

    /**
     * Construtor que recebe o arquivo JSON
     * @param jsonFile arquivo JSON
     */
    public JsonDataProvider(String jsonFile) {
        this.jsonFile = jsonFile;
    }

    /**
     * Construtor que não recebe nenhum arquivo JSON especifico,
     * utilizável para criação de JSON em outras rotinas
     * como no método "writeIssueJson"
     */
    public JsonDataProvider() {
        this.jsonFile = "";
    }

    /**
     * Método para retornar o valor do caminho passado
     * @param jsonPath caminho do valor no arquivo JSON 
     * @return valor do caminho 
     */
    public String getValue(String jsonPath) {
        // Overrides win over the file, but only for paths ending in "value": prefix "msg." answers
        // "msg.value". The first matching slot is returned.
        for (int i = 0; i < changedPath.length; i++) {
            if (changedPath[i] != null && jsonPath.equals(changedPath[i].concat("value"))) {
                return newArg[i];
            }
        }
        // Each segment but the last must name an object. A missing key makes get return null and
        // toString throw NullPointerException, and an array throws IllegalStateException.
        String[] input = jsonPath.split("\\.");
        String[] output = new String[input.length];
        output[0] = getJson().get(input[0]).toString();
        for (int i = 1; i < input.length; i++) {
            output[i] = new JsonParser().parse(output[i - 1]).getAsJsonObject().get(input[i]).toString();
        }
        // Removes every double quote, including ones inside the text. Non-string values come back
        // as their JSON text, e.g. 5 as "5".
        return output[output.length - 1].replace("\"", "");
    }

    /**
     * Método para retornar o objeto do arquivo JSON
     * @return JSon lido
     */
    public JsonObject getJson() {
        // JSON A SER LIDO
        String json = readFile(jsonFile);
        // PARSE
        JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
        // DEVOLUCAO
        return jsonObj;
    }

    /**
     * Método para ler todo o arquivo JSON e retornar um objeto
     * @param filename nome do arquivo JSON a ser lido
     * @return conteúdo do JSON
     */
    public String readFile(String filename) {
        // The path is used as given, not under a data folder. Lines are joined without breaks, and
        // any read failure is printed and leaves an empty result. The reader is closed either way.
        String result = "";
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Método para criar um objeto JSON
     * @return objeto criado
     */
    public JSONObject createJsonObject() {
        return new JSONObject();
    }

    /**
     * Método para adicionar um valor no objeto JSON
     * @param obj objeto JSON
     * @param key chave a ser atualizada
     * @param value valor para atualizar no objeto
     */
    public void appendKeyValueToJsonObject(JSONObject obj, String key, String value)
    {
        //Adiciona o key/value no objeto JSON
        obj.put(key, value);
    }

    /**
     * Método para setar um objeto JSON criado dentro de outro objeto JSON criado
     * @param father objeto pai (onde será adicionado um novo objeto)
     * @param key chave da lista de objetos dentro do pai
     * @param child objeto filho
     */
    public void appendJsonChildToJsonFather(JSONObject father, String key, JSONObject child){
        //Adiciona um objeto JSON dentro do outro
        father.put(key, child);
    }

    /**
     * Método para criar um arquivo JSON atravez de um array JSON
     * @param fileName nome do arquivo, incluindo o caminho para especificar onde o mesmo será criado
     * @param jsonArray array a ser lido
     */
    public void createJsonFile(String fileName, JSONArray jsonArray){
        //Cria o diretorio onde será colocado o arquivo JSON
        int sepIndex = fileName.lastIndexOf(System.getProperty("file.separator"));
        // mkdir creates only the last directory level, so its parent must exist. A name without
        // the system separator is written to the working directory.
        if (sepIndex > 0) {
            File dir = new File(fileName.substring(0, sepIndex));
            if(!dir.exists()){
                dir.mkdir();
            }
        }
        //Cria o arquivo JSON de acordo com o array JSON passado pra funcao
        try (FileWriter file = new FileWriter(fileName + ".json")) {

            // Strips every bracket, so a one-element array is written as its lone object. Brackets
            // inside values and nested arrays are removed too.
            file.write(jsonArray.toJSONString().replace("[", "").replace("]", ""));
            file.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para setar um novo valor de acordo com o caminho de um objeto em um arquivo JSON
     * @param jsonPath caminho do objeto a ser "atualizado"
     * @param variable nova string de acordo com o template do objeto
     */
    public void setJsonArgument(String jsonPath, String variable) {
        // getValue may return a stored override, which no longer holds "%1", and then nothing
        // changes.
        String temp = getValue(jsonPath);
        if (temp.contains("%1")) {
            int t = temp.indexOf("%1");
            String first = temp.substring(0, t);
            // Only the first "%1" is replaced: "Pedido %1 criado" with "42" gives "Pedido 42
            // criado".
            String last = temp.substring(t + 2);
            String complete = first + variable + last;
            for (int i = 0; i < changedPath.length; i++) {
                // Takes the first free slot without looking for an existing entry, so an earlier
                // override for the same prefix stays the one getValue returns. When all 1000 slots
                // are used, the value is not stored.
                if (changedPath[i] == null && newArg[i] == null) {
                    // Keeps the path up to its last dot, e.g. "msg.value" gives "msg.".
                    changedPath[i] = jsonPath.substring(0, jsonPath.lastIndexOf(".") + 1);
                    newArg[i] = complete;
                    break;
                }
            }
        }
    }

    /**
     * Método para criar um arquivo JSON de issue para ser importado em um projeto na cloud
     * @param projectKey nome do projeto
     * @param issueId id do tipo da issue 
     * @param summary nome a ser dado a situação 
     * @param description descrição da situação
     */
    public void writeIssueJson(String projectKey, String issueId, String summary, String description){
        
        JSONObject fields = createJsonObject();
        JSONObject father = createJsonObject();
        JSONObject issueType = createJsonObject();
        appendKeyValueToJsonObject(issueType, "id", issueId);
        JSONObject project = createJsonObject();
        appendKeyValueToJsonObject(project, "key", projectKey);
        appendKeyValueToJsonObject(fields, "summary", summary);
        appendKeyValueToJsonObject(fields, "description", description);
        appendJsonChildToJsonFather(fields, "project", project);
        appendJsonChildToJsonFather(fields, "issuetype", issueType);
        appendJsonChildToJsonFather(father, "fields", fields);
        
        JSONArray issue = new JSONArray();
        issue.add(father);
        
        // Written as writeIssue.json in the working directory.
        createJsonFile("writeIssue", issue);
    }

    /**
     * Método para criar um arquivo JSON 
     * @param transaction tipo do objeto 
     * @param keyValue informações para serem colocadas no JSON dentro de um HashMap
     * @param filePath local onde o arquivo JSON será criado além do nome do arquivo a ser criado
     */
    public void writeFile(String transaction, HashMap<String, String> keyValue, String filePath){
        
        JSONObject fields = createJsonObject();
        JSONObject father = createJsonObject();
        
        for (Map.Entry<String, String> entry : keyValue.entrySet()) {
            appendKeyValueToJsonObject(fields, entry.getKey(), entry.getValue());
        }
        
        // The file holds {transaction: {key: value, ...}}.
        appendJsonChildToJsonFather(father, transaction, fields);
        
        JSONArray file = new JSONArray();
        file.add(father);
        
        createJsonFile(filePath, file);
    }

    /**
     * Método para modificar um valor no JSON 
     * @param jsonPath caminho do objeto
     * @param arguments argumentos a serem trocados
     */
    public void setJsonArguments(String jsonPath, String[] arguments) {
        String complete = "";
        String temp = getValue(jsonPath);
        // A value without any '%' is taken as already substituted. All overrides, for every path,
        // are then cleared from slot 0 up to the first empty slot, and the file value is read
        // again.
        if (!temp.contains("%")) {
            if (newArg.length > 0) {
                for (int i = 0; i < newArg.length; i++) {
                    if (newArg[i] == null) {
                        break;
                    }
                    changedPath[i] = null;
                    newArg[i] = null;
                }
            }
            temp = getValue(jsonPath);
        }
        complete = temp;
        for (int i = 0; i < arguments.length; i++) {
            Integer pos = i + 1;
            // Placeholders are taken as two characters, so only %1 to %9 are replaced cleanly. An
            // empty argument leaves its placeholder in place.
            if (!arguments[i].isEmpty() && temp.contains("%".concat(pos.toString()))) {
                int t = temp.indexOf("%".concat(pos.toString()));
                String first = temp.substring(0, t);
                String last = temp.substring(t + 2);
                // Replacements build on each other: "%1-%2" with "a" and "b" gives "a-b". complete
                // keeps the text as read when no placeholder is replaced.
                complete = first + arguments[i] + last;
                temp = complete;
            }
        }
        for (int j = 0; j < changedPath.length; j++) {
            // Reuses the slot of this path's own prefix, otherwise the first empty slot.
            if (changedPath[j] != null && changedPath[j].equals(jsonPath.substring(0, jsonPath.lastIndexOf(".") + 1))) {
                newArg[j] = complete;
                break;
            } else if (changedPath[j] == null && newArg[j] == null) {
                changedPath[j] = jsonPath.substring(0, jsonPath.lastIndexOf(".") + 1);
                newArg[j] = complete;
                break;
            }
        }
    }
}
