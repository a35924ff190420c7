// Stand-in for the stage runtime's event (worker.*, which can't be had).
package worker;

public class Event {
    private final String command, module, name, path, tag;

    public Event(String command, String module, String name, String path, String tag) {
        this.command = command;
        this.module = module;
        this.name = name;
        this.path = path;
        this.tag = tag;
    }

    public String getCommand() {
        return command;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }
}
