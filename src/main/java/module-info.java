module com.gluonhq.attach.lifecycle {
    requires javafx.graphics;
    requires com.gluonhq.attach.util;

    exports com.gluonhq.attach.lifecycle;
    exports com.gluonhq.attach.lifecycle.impl to com.gluonhq.attach.util;

}
